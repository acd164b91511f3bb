package ai.grazie.ner.model

import kotlinx.serialization.Serializable

/** A sentence with the named entities found in it. */
@Serializable
data class SentenceWithNERAnnotations(val sentence: String, val annotations: List<NERAnnotation>)

/** A named entity: its kind and its character range [start, end) in the sentence. */
@Serializable
data class NERAnnotation(val type: String, val start: Int, val end: Int)
