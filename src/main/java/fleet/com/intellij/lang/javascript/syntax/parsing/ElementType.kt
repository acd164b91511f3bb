/*
 * Declares two internal constants, GENERICS and TAG_OR_GENERICS, with nothing else.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

internal enum class ElementType {
  GENERICS,
  TAG_OR_GENERICS,
  ;
}
