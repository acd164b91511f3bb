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

/**
 * Open for subclasses; the file node type, lexer options and parser all follow the plain
 * TypeScript dialect.
 */
open class TypeScriptParserDefinition : JavascriptParserDefinition() {
  override fun createLexer(project: Project?): Lexer = JSFlexAdapter(TypeScriptLanguageDialect.getOptionHolder())
  override fun getFileNodeType(): IFileElementType = TS_FILE
  override fun createParser(project: Project?): PsiParser = TSParser(JavaScriptSupportLoader.TYPESCRIPT)

  companion object {
    // One shared file element type for TypeScript, created when the companion is first loaded.
    private val TS_FILE: JSFileElementType = JSFileElementType.create(JavaScriptSupportLoader.TYPESCRIPT)
  }
}
