package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.SyntaxElementType

/**
 * Root node types of whole files, one per dialect that is parsed as a file.
 */
object JSFileElementTypes {
  @JvmField
  val JSX_FILE: SyntaxElementType = JSElementType("JSX_FILE")

  @JvmField
  val TS_FILE: SyntaxElementType = JSElementType("TS_FILE")

  @JvmField
  val TSX_FILE: SyntaxElementType = JSElementType("TSX_FILE")

  @JvmField
  val FLOW_FILE: SyntaxElementType = JSElementType("FLOW_FILE")
}
