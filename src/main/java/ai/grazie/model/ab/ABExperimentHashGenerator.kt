package ai.grazie.model.ab

/**
 * Generates a hash id and a bucket id for a subject identified by an analytics id.
 * The number of buckets is [BUCKETS_COUNT].
 */
public interface ABExperimentHashGenerator {

    public fun hashId(analyticsId: String): Int

    public fun bucketId(analyticsId: String): Int

    public companion object {

        /**
         * Bucket ids are expected to fall in 0 until 256; changing this count moves subjects
         * between buckets.
         */
        public const val BUCKETS_COUNT: Int = 256
    }
}
