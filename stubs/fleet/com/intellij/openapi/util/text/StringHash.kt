// Stands in for the outside string hash utility.
package fleet.com.intellij.openapi.util.text

object StringHash {
  /** MurmurHash3 (32 bit) of the text's UTF-16 chars, two chars per block. */
  fun murmur(text: CharSequence, seed: Int): Int {
    var h = seed
    fun mix(block: Int) {
      var k = block * -0x3361d2af
      k = Integer.rotateLeft(k, 15) * 0x1b873593
      h = h xor k
    }
    var i = 0
    while (i + 1 < text.length) {
      mix(text[i].code or (text[i + 1].code shl 16))
      h = Integer.rotateLeft(h, 13) * 5 - 0x19ab949c
      i += 2
    }
    if (i < text.length) mix(text[i].code)
    h = h xor (text.length * 2)
    h = (h xor (h ushr 16)) * -0x7a143595
    h = (h xor (h ushr 13)) * -0x3d4d51cb
    return h xor (h ushr 16)
  }
}
