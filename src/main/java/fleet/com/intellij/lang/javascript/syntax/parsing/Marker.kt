/*
 * A recognizer position that can be dropped, returned to, or completed as an element.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

internal interface Marker {
  fun drop()

  fun rollbackTo()

  fun done(type: ElementType?)
}
