/*
 * Holds timeout and retry-delay constants for transactions, API calls, embedding, reranking and
 * LLM requests, in milliseconds as the 180-second note implies.
 */
package ai.grazie.code.indexing.model

internal object EmbArkTimeouts {
    object Transaction {
        const val RETRY_DELAY: Long = 100L
        const val WRITE: Long = 180_000L
        /**
         * 60 × 60 × 1,000 = 3,600,000, one hour.
         */
        const val BUILD_HNSW: Long = 60L * 60 * 1_000
        const val READ_ONLY: Long = 60 * 1_000
    }

    object API {
        private const val CLOUDFRONT_TIMEOUT = 269_000L

        // 180 sec for indexing + 10 sec for processing, capped at the CloudFront timeout
        val INDEX: Long =
            (180_000L + 10 * 1_000L)
                .coerceAtMost(CLOUDFRONT_TIMEOUT)

        /**
         * 70,000 is below 269,000, so the cap leaves it unchanged; likewise INDEX stays at
         * 190,000.
         */
        val SEARCH: Long =
            (60_000L + 10 * 1_000L)
                .coerceAtMost(CLOUDFRONT_TIMEOUT)
    }

    const val EMBED = 60_000L
    const val RERANK = 60_000L
    const val LLM = 60_000L
}
