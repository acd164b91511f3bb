package fleet.com.intellij.lang.javascript.ecmascript6.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.ecmascript6.parsing.ES6Parser
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSLanguageDialect
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader
import fleet.com.intellij.lang.javascript.parsing.JSXmlParser
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParser
import fleet.com.intellij.psi.tree.IElementType

open class TypeScriptParser(dialect: JSLanguageDialect, builder: PsiBuilder) : ES6Parser(dialect, builder) {
  /**
   * The secondary constructor defaults the dialect to TypeScript.
   */
  constructor(builder: PsiBuilder): this(JavaScriptSupportLoader.TYPESCRIPT, builder)

  /**
   * Each sub-parser is built once, on first request, and bound to this parser. Return types are
   * narrowed so callers get the TypeScript variants without casts.
   */
  private val expressionParser by lazy { TypeScriptExpressionParser(this) }
  override fun getExpressionParser(): TypeScriptExpressionParser = expressionParser

  private val statementParser by lazy { TypeScriptStatementParser(this as TypeScriptParser) }
  override fun getStatementParser(): TypeScriptStatementParser = statementParser

  private val functionParser by lazy { TypeScriptFunctionParser(this as TypeScriptParser) }
  override fun getFunctionParser(): TypeScriptFunctionParser = functionParser

  private val typeParser by lazy { TypeScriptPsiTypeParser(this as ES6Parser) }
  override fun getTypeParser(): TypeScriptPsiTypeParser<*> = typeParser

  private val xmlParser by lazy { TypeScriptXmlTokensParser(this as JavaScriptParser) }
  override fun getXmlParser(): JSXmlParser = xmlParser

  /**
   * The identifier check uses the TypeScript identifier token set instead of the base one.
   */
  override fun isIdentifierToken(tokenType: IElementType?): Boolean =
    JSKeywordSets.TS_IDENTIFIERS_TOKENS_SET.contains(tokenType)
}
