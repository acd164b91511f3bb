/*
 * Configures the base JavaScript parser for ECMAScript 6 by supplying ES6 block statements and ES6
 * expression, statement and function parsers, plus a Flow type parser. When the dialect has the
 * E4X feature, it also supplies a JSX token-based XML parser. Each sub-parser is created lazily on
 * first access, once per ES6Parser instance, and is given this parser, so all of them share its
 * builder and state.
 */
package fleet.com.intellij.lang.javascript.syntax.ecmascript6

import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.JSBlockStatements
import fleet.com.intellij.lang.javascript.syntax.JSLanguageDialect
import fleet.com.intellij.lang.javascript.syntax.dialects.JSLanguageFeature
import fleet.com.intellij.lang.javascript.syntax.flow.FlowInJSTypeParser
import fleet.com.intellij.lang.javascript.syntax.hasFeature
import fleet.com.intellij.lang.javascript.syntax.jsx.JSXXmlTokensParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JSTypeParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JSXmlParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser

open class ES6Parser : JavaScriptParser {
    constructor(dialect: JSLanguageDialect,
                builder: SyntaxTreeBuilder,
                maxTreeDepth: Int = JavaScriptParser.DEFAULT_MAX_TREE_DEPTH) : super(dialect, builder, maxTreeDepth)

    /**
     * Uses the ECMAScript6 dialect and the default maximum tree depth.
     */
    constructor(builder: SyntaxTreeBuilder) : this(JSLanguageDialect.ECMAScript6, builder)

    override val blockStatements: JSBlockStatements
        get() = JSBlockStatements.ES6

    override val expressionParser: ES6ExpressionParser<*> by lazy { ES6ExpressionParser(this) }

    override val statementParser: ES6StatementParser<*> by lazy { ES6StatementParser(this) }

    override val functionParser: ES6FunctionParser<*> by lazy { ES6FunctionParser(this) }

    /**
     * Type annotations are read with Flow syntax in every ES6Parser.
     */
    override val typeParser: JSTypeParser<*> by lazy { FlowInJSTypeParser(this) }

    /**
     * Dialects without E4X fall back to the inherited XML parser.
     */
    override val xmlParser: JSXmlParser by lazy {
        if (dialect.hasFeature(JSLanguageFeature.E4X)) {
            JSXXmlTokensParser(this)
        } else {
            super.xmlParser
        }
    }

}
