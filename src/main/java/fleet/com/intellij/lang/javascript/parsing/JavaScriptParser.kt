package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.DialectOptionHolder
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSLanguageDialect
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.dialects.JSLanguageFeature
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.psi.PsiElement
import fleet.com.intellij.psi.tree.IElementType

import java.util.EnumSet
import java.util.function.Predicate

/**
 * JavaScript parser base class
 */
open class JavaScriptParser(internal val language: JSLanguageDialect,
                            @JvmField val builder: PsiBuilder) {

  open val expressionParser: ExpressionParser<*> by lazy { ExpressionParser(this) }

  open val statementParser: StatementParser<*> by lazy { StatementParser(this) }

  open val functionParser: JSFunctionParser<*> by lazy { JSFunctionParser(this) }

  open val typeParser: JSPsiTypeParser<*> by lazy { JSPsiTypeParser(this) }

  open val xmlParser: JSXmlParser by lazy {
    if (language.optionHolder.hasFeature(JSLanguageFeature.E4X)) JSXmlTokensParser(this) else JSXmlParser.DUMMY
  }

  fun parseJS(root: IElementType) {
    val rootMarker = builder.mark()
    // A forced context means a type fragment is parsed first, then the rest as statements.
    val forceContext = builder.getUserData(JavaScriptParserBase.FORCE_CONTEXT_KEY)

    if (forceContext != null) {
      when (forceContext) {
        // Skip 'DOT_DOT_DOT'
        JavaScriptParserBase.ForceContext.Parameter ->
          if (builder.getTokenType() === JSTokenTypes.DOT_DOT_DOT) builder.advanceLexer()
          else typeParser.parseType()
        JavaScriptParserBase.ForceContext.TypeAllowEmpty ->
          if (builder.eof()) {
            rootMarker.done(root)
            return
          }
          else typeParser.parseType()

        else -> typeParser.parseType()
      }
    }
    else {
      // Without a forced context, top-level code is parsed as async, allowing await at the top.
      builder.putUserData(JSParsingContextUtil.ASYNC_METHOD_KEY, true)
    }
    doParseJS()

    rootMarker.done(root)
  }

  protected open fun doParseJS() {
    while (!builder.eof()) {
      statementParser.parseStatement()
    }
  }

  open fun fillBuilderDataFromContext(context: PsiElement) {
    JSParsingContextUtil.fillBuilderData(context, builder)
  }

  fun fillBuilderData(isAsyncContext: Boolean, isGeneratorContext: Boolean) {
    builder.putUserData(JSParsingContextUtil.ASYNC_METHOD_KEY, isAsyncContext)
    JSParsingContextUtil.setIsGenerator(isGeneratorContext, builder)
  }

  open fun isIdentifierToken(tokenType: IElementType?): Boolean {
    return JSKeywordSets.JS_IDENTIFIER_TOKENS_SET.contains(tokenType)
  }

  open fun isIdentifierName(firstToken: IElementType?): Boolean {
    return JSKeywordSets.IDENTIFIER_NAMES.contains(firstToken)
  }

  fun getDialect(): DialectOptionHolder {
    return language.optionHolder
  }

  open fun buildTokenElement(type: IElementType) {
    val marker1 = builder.mark()
    builder.advanceLexer()
    marker1.done(type)
  }

  fun parseModifiers(structure: JSModifiersStructure,
                     dropIfEmpty: Boolean,
                     isPossibleStateAfterModifiers: Predicate<in PsiBuilder?>): EnumSet<JSModifiersStructure.JSModifiersParseResult> {
    val offsetBefore = builder.getCurrentOffset()
    var attrList = builder.mark()

    functionParser.tryParseES7Decorators()
    var parseResults = structure.parseOptimistically(builder)
    // The optimistic pass is kept only if it advanced and the following state is acceptable;
    // otherwise everything, decorators included, is rolled back and reparsed with the predicate
    // guiding.
    if (parseResults.contains(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED) &&
        !isPossibleStateAfterModifiers.test(builder)
    ) {
      attrList.rollbackTo()
      attrList = builder.mark()
      functionParser.tryParseES7Decorators()
      parseResults = structure.parse(builder, isPossibleStateAfterModifiers)
    }
    // Decorators alone can advance the lexer, so the flag is recomputed from offsets rather than
    // trusted from the parse results.
    val lexerAdvanced = builder.getCurrentOffset() > offsetBefore // can have annotation without any keywords at all
    if (lexerAdvanced) {
      parseResults.add(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)
    }
    else {
      parseResults.remove(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)
    }
    // An empty attribute list is still built unless dropIfEmpty is set.
    if (dropIfEmpty && !lexerAdvanced) {
      attrList.drop()
    }
    else {
      attrList.done(functionParser.getAttributeListElementType())
    }
    return parseResults
  }
}
