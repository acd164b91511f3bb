package fleet.com.intellij.lang.javascript

import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.flattenSyntaxElementTypeSets
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.intellij.lang.javascript.syntax.JSBlockStatements
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes

/**
 * Element types shared by the JavaScript-family dialects.
 */
object JSExtendedLanguagesTokenSetProvider {
  /**
   * Every block statement: the lazily parsed ones of each dialect and the eagerly parsed one.
   */
  @JvmField
  val BLOCK_STATEMENTS: SyntaxElementTypeSet = flattenSyntaxElementTypeSets(
    JSBlockStatements.JS.ALL_ELEMENTS, JSBlockStatements.ES6.ALL_ELEMENTS, JSBlockStatements.JSX.ALL_ELEMENTS,
    JSBlockStatements.TS.ALL_ELEMENTS, JSBlockStatements.TSX.ALL_ELEMENTS, JSBlockStatements.FLOW.ALL_ELEMENTS,
    syntaxElementTypeSetOf(JSElementTypes.BLOCK_STATEMENT_EAGER)
  )
}
