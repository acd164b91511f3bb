package fleet.com.intellij.lang.javascript.syntax.typescript

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.JSBlockStatements
import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSLanguageDialect
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6Parser

open class TypeScriptParser(dialect: JSLanguageDialect,
                            override val blockStatements: JSBlockStatements,
                            builder: SyntaxTreeBuilder) : ES6Parser(dialect, builder) {
  /**
   * The secondary constructor defaults the dialect to TypeScript.
   */
  constructor(builder: SyntaxTreeBuilder): this(JSLanguageDialect.TypeScript, JSBlockStatements.TS, builder)

  /**
   * Each sub-parser is built once, on first request, and bound to this parser. Return types are
   * narrowed so callers get the TypeScript variants without casts.
   */
  override val statementParser: TypeScriptStatementParser by lazy { TypeScriptStatementParser(this) }

  override val typeParser: TypeScriptTypeParser<*> by lazy { TypeScriptTypeParser(this) }

  /**
   * The identifier check uses the TypeScript identifier token set instead of the base one.
   */
  override fun isIdentifierToken(tokenType: SyntaxElementType?): Boolean =
    JSKeywordSets.TS_IDENTIFIERS_TOKENS_SET.containsNullable(tokenType)
}
