/*
 * Holds one sentence with its exclusions as serializable text; the text property returns the
 * sentence, and a second constructor takes an array in place of a list.
 */
package ai.grazie.text.exclusions

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
data class SentenceWithExclusions(val sentence: String,
                                  override val exclusions: List<Exclusion> = listOf()) : TextWithExclusions {
  constructor(sentence: String, exclusions: Array<Exclusion>) : this(
    sentence = sentence,
    exclusions = exclusions.toList()
  )

  override val text: String
    get() = sentence

  companion object
}
