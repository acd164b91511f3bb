// Stands in for the outside PSI token set.
package fleet.com.intellij.psi.tree

import com.intellij.platform.syntax.SyntaxElementType

/**
 * Unlike IntelliJ's TokenSet, which is not a collection, this one is a Kotlin Set.
 */
class TokenSet private constructor(private val types: Set<SyntaxElementType>) : Set<SyntaxElementType> by types {
  companion object {
    fun create(vararg types: SyntaxElementType): TokenSet = TokenSet(types.toHashSet())
  }
}
