package ai.grazie.ner.suspendable

import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.nlp.langs.Language

/** Finds the named entities of sentences of one language, one result per sentence. */
interface SuspendableMultiNERAnnotationService {
    suspend fun annotate(language: Language, sentences: List<String>): List<SentenceWithNERAnnotations>
}
