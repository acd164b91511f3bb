/*
 * Root of a dialect's parser. It holds the tree builder and the context flags, and lazily creates
 * the expression, statement, function, type and XML sub-parsers. Each sub-parser is given this
 * instance, so they share its builder and flags. Subclasses swap sub-parsers by overriding the
 * open properties, and parseJS feeds the whole input through the statement parser.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.DialectOptionHolder
import fleet.com.intellij.lang.javascript.syntax.JSBlockStatements
import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSLanguageDialect
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructure

/**
 * JavaScript parser base class
 */
open class JavaScriptParser(internal val language: JSLanguageDialect,
                            @JvmField val builder: SyntaxTreeBuilder,
                            val maxTreeDepth: Int = DEFAULT_MAX_TREE_DEPTH) {

  /**
   * Each sub-parser is created on first access. An override of the property skips the base
   * instance unless the base getter is called.
   */
  open val expressionParser: ExpressionParser<*> by lazy { ExpressionParser(this) }

  open val statementParser: StatementParser<*> by lazy { StatementParser(this) }

  open val functionParser: FunctionParser<*> by lazy { FunctionParser(this) }

  open val typeParser: JSTypeParser<*> by lazy { JSTypeParser(this) }

  open val xmlParser: JSXmlParser by lazy { JSXmlParser(this) }

  open val blockStatements: JSBlockStatements
    get() = JSBlockStatements.JS

  val dialect: DialectOptionHolder
    get() = language.optionHolder

  /**
   * Whether `await` and `yield` are keywords where the parser stands; function bodies and class members set them.
   */
  var isAsyncContext: Boolean = false

  /**
   * Defaults to false; unlike isAsyncContext, parseJS leaves it unset for top-level code.
   */
  var isGeneratorContext: Boolean = false

  fun parseJS(root: SyntaxElementType) {
    // The root marker wraps everything doParseJS builds, so the root node spans the whole input.
    val rootMarker = builder.mark()
    // Top-level code is parsed as async, allowing await at the top.
    isAsyncContext = true
    doParseJS()

    rootMarker.done(root)
  }

  protected open fun doParseJS() {
    while (!builder.eof()) {
      statementParser.parseStatement()
    }
  }

  open fun isIdentifierToken(tokenType: SyntaxElementType?): Boolean {
    return JSKeywordSets.JS_IDENTIFIER_TOKENS_SET.containsNullable(tokenType)
  }

  open fun isIdentifierName(firstToken: SyntaxElementType?): Boolean {
    return JSKeywordSets.IDENTIFIER_NAMES.containsNullable(firstToken)
  }

  /**
   * Wraps exactly one token, whatever its type, in a node of the given type.
   */
  open fun buildTokenElement(type: SyntaxElementType) {
    val marker1 = builder.mark()
    builder.advanceLexer()
    marker1.done(type)
  }

  fun parseModifiers(structure: JSModifiersStructure,
                     dropIfEmpty: Boolean,
                     isPossibleStateAfterModifiers: (SyntaxTreeBuilder) -> Boolean): MutableSet<JSModifiersStructure.JSModifiersParseResult> {
    // Comparing against this offset later shows whether decorators or modifiers consumed anything.
    val offsetBefore = builder.currentOffset
    var attrList = builder.mark()

    functionParser.tryParseES7Decorators()
    // The optimistic pass comes first. If it consumed tokens but what follows cannot come after
    // modifiers, the tree is rolled back and decorators are parsed again, with structure.parse
    // guided by the predicate.
    var parseResults = structure.parseOptimistically(builder).toMutableSet()
    if (parseResults.contains(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED) &&
        !isPossibleStateAfterModifiers(builder)
    ) {
      attrList.rollbackTo()
      attrList = builder.mark()
      functionParser.tryParseES7Decorators()
      parseResults = structure.parse(builder, isPossibleStateAfterModifiers).toMutableSet()
    }
    // LEXER_ADVANCED is then set or cleared from the real offset, overriding whatever the
    // structure reported.
    val lexerAdvanced = builder.currentOffset > offsetBefore // can have annotation without any keywords at all
    if (lexerAdvanced) {
      parseResults.add(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)
    }
    else {
      parseResults.remove(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)
    }
    // With dropIfEmpty and nothing consumed, no node is left. Otherwise an attribute list node is
    // built, even when it is empty.
    if (dropIfEmpty && !lexerAdvanced) {
      attrList.drop()
    }
    else {
      attrList.done(functionParser.attributeListElementType)
    }
    return parseResults
  }

  companion object {
    /**
     * Bounds how deep chains such as `else if` nest before the parser flattens them.
     */
    const val DEFAULT_MAX_TREE_DEPTH: Int = 100
  }
}
