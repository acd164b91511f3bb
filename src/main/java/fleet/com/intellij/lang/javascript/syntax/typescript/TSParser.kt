/*
 * Parses a whole TypeScript tree into the given builder under the given root element type,
 * creating a new TypeScriptParser on each call from the stored dialect and block statements.
 */
package fleet.com.intellij.lang.javascript.syntax.typescript

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.JSBlockStatements
import fleet.com.intellij.lang.javascript.syntax.JSLanguageDialect

internal class TSParser(
  private val dialect: JSLanguageDialect,
  private val blockStatements: JSBlockStatements,
) {
  fun parse(builder: SyntaxTreeBuilder, root: SyntaxElementType) {
    val parser = TypeScriptParser(dialect, blockStatements, builder)
    parser.parseJS(root)
  }
}
