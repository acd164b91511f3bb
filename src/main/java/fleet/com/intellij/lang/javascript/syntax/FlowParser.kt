/*
 * Runs a whole-file parse: each parse call asks the factory for a new parser on the given builder,
 * then parses under the supplied root type. The factory defaults to FlowJSParser.
 */
package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.flow.FlowJSParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser

class FlowParser(private val blockParserFactory: (SyntaxTreeBuilder) -> JavaScriptParser = ::FlowJSParser) {
    fun parse(builder: SyntaxTreeBuilder, root: SyntaxElementType) {
        val blockParser = blockParserFactory(builder)
        blockParser.parseJS(root)
    }
}
