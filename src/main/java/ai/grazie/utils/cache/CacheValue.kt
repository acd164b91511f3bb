package ai.grazie.utils.cache

import ai.grazie.utils.mpp.time.Time

interface CacheValue<T> {
    val value: T

    interface WithTime<T> : CacheValue<T> {
        /**
         * When the value was stored, in epoch milliseconds.
         */
        val epoch: Long

        class Default<T>(override val value: T) : WithTime<T> {
            /**
             * Taken once, when the value is wrapped, not when it is read.
             */
            override val epoch: Long = Time.epochMillis()
        }
    }
}
