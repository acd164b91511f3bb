// Stands in for the outside syntax library's shared token types.
package com.intellij.platform.syntax.element

import com.intellij.platform.syntax.SyntaxElementType

object SyntaxTokenTypes {
  val WHITE_SPACE: SyntaxElementType = SyntaxElementType("WHITE_SPACE")
  val BAD_CHARACTER: SyntaxElementType = SyntaxElementType("BAD_CHARACTER")
  val ERROR_ELEMENT: SyntaxElementType = SyntaxElementType("ERROR_ELEMENT")
}
