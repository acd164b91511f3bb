/*
 * Converts offsets in stubbed text back to original offsets by subtracting how many stub offsets
 * lie strictly before each one.
 */
package ai.grazie.text.exclusions

import ai.grazie.text.TextRange

internal class OffsetMapper(private val stubbedOffsets: List<Int>) {
  fun toOriginal(offsetInStubbed: Int): Int {
    val index = stubbedOffsets.binarySearch(offsetInStubbed)
    // The list must be sorted ascending; with offsets [2, 5], 6 maps to 4 and 5 also maps to 4.
    val countBefore = if (index >= 0) index else -(index + 1)
    return offsetInStubbed - countBefore
  }

  fun toOriginalRange(range: TextRange) =
    TextRange(toOriginal(range.start), toOriginal(range.endExclusive))
}
