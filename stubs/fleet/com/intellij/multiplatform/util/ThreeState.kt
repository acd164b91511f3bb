// Stands in for the outside three-valued boolean.
package fleet.com.intellij.multiplatform.util

enum class ThreeState {
  YES, NO, UNSURE;

  companion object {
    fun fromBoolean(value: Boolean): ThreeState = if (value) YES else NO
  }
}
