/*
 * Supports JSDoc tag matching with dash stripping and case-insensitive membership tests whose
 * lookup strategy depends on collection size.
 */
package fleet.com.intellij.lang.javascript.syntax.jdoc

import java.util.Locale

/**
 * Returns the receiver unchanged when it has no dash, else a StringBuilder joining the
 * dash-separated segments, e.g. "a-b-c" appends "a", "b", then "c" to give "abc".
 */
fun CharSequence.noDash(): CharSequence {
  val pos = indexOf('-')
  if (pos < 0) {
    return this
  }
  val result = StringBuilder()
  var pos1 = 0
  var pos2 = pos
  while (pos2 >= 0) {
    result.append(this, pos1, pos2)
    pos1 = pos2 + 1
    pos2 = indexOf('-', pos1)
  }
  // Copies the tail after the last dash, which the loop never reaches.
  result.append(this, pos1, length)
  return result
}

/**
 * Locale.ROOT keeps lower-casing independent of the default locale; entries differing only in case
 * collapse into one.
 */
fun Collection<String>.toCaseInsensitiveCharSequenceSet(): Set<String> {
  return buildSet(size) {
    for (s in this@toCaseInsensitiveCharSequenceSet) {
      add(s.lowercase(Locale.ROOT))
    }
  }
}

fun Collection<String>.toCaseInsensitiveCharSequenceContainer(): CharSequenceContainer {
  // Empty answers false, one entry compares directly, fewer than five scan linearly, and larger
  // collections use a lower-cased hash set.
  return when {
    this.isEmpty() -> {
      object : CharSequenceContainer {
        override fun contains(seq: CharSequence) = false
      }
    }
    this.size == 1 -> {
      val theOnly = this.first()
      object : CharSequenceContainer {
        override fun contains(seq: CharSequence) = seq.contentEquals(theOnly, true)
      }
    }
    this.size < 5 -> {
      object : CharSequenceContainer {
        override fun contains(seq: CharSequence): Boolean {
          return this@toCaseInsensitiveCharSequenceContainer.any { seq.contentEquals(it, true) }
        }
      }
    }
    else -> {
      val items = this.toCaseInsensitiveCharSequenceSet()
      // quick rejection by the lower-cased first character before the set lookup
      val firstLetters = HashSet<Int>(this.size).apply { items.forEach { add(it.first().code) } }
      object : CharSequenceContainer {
        override fun contains(seq: CharSequence): Boolean {
          // Empty input is rejected before first() is called on it.
          return seq.isNotEmpty() && firstLetters.contains(seq.first().lowercaseChar().code) && items.contains(seq.toString().lowercase(Locale.ROOT))
        }
      }
    }
  }
}

const val NAMESPACE_JSDOC: String = "jsdoc"

const val JS_BLOCK_TAGS_VERSION: Int = 2
