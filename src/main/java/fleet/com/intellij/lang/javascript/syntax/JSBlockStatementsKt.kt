/*
 * Builds one block-statement element type that parses its own tokens on demand. Parsing opens a
 * root marker and configures a parser from the factory with the async and generator flags. It then
 * parses the block body, closes the marker and returns the production. Incremental reparse is
 * allowed only when the braces balance.
 */
package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.LazyLexingContext
import com.intellij.platform.syntax.LazyParser
import com.intellij.platform.syntax.LazyParsingContext
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.ProductionResult
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.parser.prepareProduction
import com.intellij.platform.syntax.util.parser.SyntaxBuilderUtil

import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser

internal fun JSBlockStatementLazyElementType(prefix: String, isAsyncContext: Boolean, isGeneratorContext: Boolean,
                                             blockParserFactory: (SyntaxTreeBuilder) -> JavaScriptParser): SyntaxElementType {
    // The lazy parser closes its root marker with the element type it belongs to
    lateinit var result: SyntaxElementType
    // The object captures result, which is assigned here before any parse call can run.
    result =
        SyntaxElementType(prefix + "BLOCK_STATEMENT", object : LazyParser {
            override fun parse(parsingContext: LazyParsingContext): ProductionResult {
                val parsingAdapter = parsingContext.syntaxTreeBuilder;
                val root = parsingAdapter.mark();
                val parser = blockParserFactory(parsingAdapter);
                // The flags are set before the body is parsed, so they apply to the whole block.
                parser.isAsyncContext = isAsyncContext;
                parser.isGeneratorContext = isGeneratorContext;

                parser.statementParser.parseBlockBodyDeeply(false);
                root.done(result);
                return prepareProduction(parsingAdapter);
            }

            // An unmatched brace in the block's tokens, such as an extra {, rules out incremental
            // reparse.
            override fun canBeReparsedIncrementally(parsingContext: LazyParsingContext): Boolean {
                return SyntaxBuilderUtil.hasProperBraceBalance(parsingContext.tokenList, JSTokenTypes.LBRACE, JSTokenTypes.RBRACE,
                                                               parsingContext.cancellationProvider)
            }

            override fun createLexer(lexingContext: LazyLexingContext): Lexer {
                return super.createLexer(lexingContext)
            }
        })
    return result
}
