// Stands in for the outside syntax library's element type sets and their builders.
package com.intellij.platform.syntax

class SyntaxElementTypeSet internal constructor(private val types: Set<SyntaxElementType>) : Set<SyntaxElementType> by types {
  fun containsNullable(type: SyntaxElementType?): Boolean = type != null && type in types

  operator fun plus(other: SyntaxElementTypeSet): SyntaxElementTypeSet = SyntaxElementTypeSet(types + other.types)
  operator fun plus(type: SyntaxElementType): SyntaxElementTypeSet = SyntaxElementTypeSet(types + type)
  operator fun minus(other: SyntaxElementTypeSet): SyntaxElementTypeSet = SyntaxElementTypeSet(types - other.types)
  operator fun minus(type: SyntaxElementType): SyntaxElementTypeSet = SyntaxElementTypeSet(types - type)

  override fun equals(other: Any?): Boolean = types == other
  override fun hashCode(): Int = types.hashCode()
  override fun toString(): String = types.toString()
}

fun syntaxElementTypeSetOf(vararg types: SyntaxElementType): SyntaxElementTypeSet = SyntaxElementTypeSet(types.toHashSet())

fun flattenSyntaxElementTypeSets(vararg sets: SyntaxElementTypeSet): SyntaxElementTypeSet =
  SyntaxElementTypeSet(sets.flatMapTo(HashSet()) { it })
