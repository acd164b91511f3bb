package ai.grazie.emb

/** Turns texts into embedding vectors, one per text, with the named model (the service's default when null). */
interface SuspendableTextEmbeddingsService {
    /**
     * Each inner list is the embedding vector of one text.
     */
    suspend fun embed(texts: List<String>, model: String?): List<List<Double>>
}
