/*
 * Declares a single test of whether a given character sequence is contained.
 */
package fleet.com.intellij.lang.javascript.syntax.jdoc

interface CharSequenceContainer {
  fun contains(seq: CharSequence): Boolean
}
