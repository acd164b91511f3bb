/*
 * Configures TSX parsing. The lexer takes the TYPESCRIPT_JSX dialect's option holder, the parser
 * is a TSParser for that dialect, and the root type is a file element type created for it.
 */
package fleet.com.intellij.lang.javascript.dialects

import fleet.com.intellij.lang.PsiParser
import fleet.com.intellij.lang.javascript.JSFlexAdapter
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader
import fleet.com.intellij.lang.javascript.JavascriptParserDefinition
import fleet.com.intellij.lang.javascript.TSParser
import fleet.com.intellij.lang.javascript.types.JSFileElementType
import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.openapi.project.Project
import fleet.com.intellij.psi.tree.IFileElementType

class TypeScriptJSXParserDefinition : JavascriptParserDefinition() {
  override fun createLexer(project: Project?): Lexer = JSFlexAdapter(TypeScriptJSXLanguageDialect.getOptionHolder())
  override fun getFileNodeType(): IFileElementType = TSX_FILE
  override fun createParser(project: Project?): PsiParser = TSParser(JavaScriptSupportLoader.TYPESCRIPT_JSX)

  companion object {
    // Created once when the companion is initialized, so every getFileNodeType call returns the
    // same instance.
    private val TSX_FILE: JSFileElementType = JSFileElementType.create(JavaScriptSupportLoader.TYPESCRIPT_JSX)
  }
}
