/*
 * Adapts the JavaScript parser definition for Flow. The lexer uses the Flow dialect's option
 * holder, the root type is FLOW_FILE, and parsing is done by FlowParser. Each lexer or parser call
 * builds a new instance and ignores the project.
 */
package fleet.com.intellij.lang.javascript.dialects

import fleet.com.intellij.lang.PsiParser
import fleet.com.intellij.lang.javascript.FlowParser
import fleet.com.intellij.lang.javascript.JSFileElementTypes
import fleet.com.intellij.lang.javascript.JSFlexAdapter
import fleet.com.intellij.lang.javascript.JavascriptParserDefinition
import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.openapi.project.Project
import fleet.com.intellij.psi.tree.IFileElementType

class FlowJSParserDefinition : JavascriptParserDefinition() {
  override fun createLexer(project: Project?): Lexer = JSFlexAdapter(FlowJSLanguageDialect.getOptionHolder())
  override fun getFileNodeType(): IFileElementType = JSFileElementTypes.FLOW_FILE
  override fun createParser(project: Project?): PsiParser = FlowParser()
}
