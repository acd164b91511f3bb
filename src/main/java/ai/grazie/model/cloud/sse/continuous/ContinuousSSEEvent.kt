package ai.grazie.model.cloud.sse.continuous

/**
 * One event of a continuous SSE stream: a [Data] payload or the exception event that ends the
 * stream (two generations of them).
 */
sealed interface ContinuousSSEEvent<out T> {
    /**
     * An empty companion, so that parse and parseV2 can be declared as extensions on it.
     */
    companion object
}

/**
 * A payload event. Model classes that are themselves the payload implement it with `data` being
 * the object itself; other payloads are wrapped in [DataEvent].
 */
interface Data<out T> : ContinuousSSEEvent<T> {
    val data: T
}

/** A payload that is not a [Data] itself, wrapped. */
data class DataEvent<out T>(override val data: T) : Data<T>

/** Exception events of the first generation. */
sealed interface ContinuousSSEExceptionEvent : ContinuousSSEEvent<Nothing> {
    data class Timeout(val message: String) : ContinuousSSEExceptionEvent
    data class Cancellation(val reason: String) : ContinuousSSEExceptionEvent
    data class Error(val errorMessage: String) : ContinuousSSEExceptionEvent
}

/** Exception events of the second generation, which adds [PrematureEnd]. */
sealed interface ContinuousSSEExceptionEventV2 : ContinuousSSEEvent<Nothing> {
    data class Timeout(val message: String) : ContinuousSSEExceptionEventV2
    data class Cancellation(val reason: String) : ContinuousSSEExceptionEventV2
    /**
     * Only the second generation has this; a first-generation stream reads this type name as
     * Error.
     */
    data class PrematureEnd(val reason: String) : ContinuousSSEExceptionEventV2
    data class Error(val errorMessage: String) : ContinuousSSEExceptionEventV2
}

/** What a client throws when a stream ends with an exception event. */
sealed class ContinuousSSEException(message: String) : Exception(message) {
    /**
     * Both generations throw these. A first-generation stream never gives PrematureEnd, because
     * parse reads that type as Error.
     */
    class Timeout(message: String) : ContinuousSSEException(message)
    class Cancellation(message: String) : ContinuousSSEException(message)
    class PrematureEnd(message: String) : ContinuousSSEException(message)
    class Error(message: String) : ContinuousSSEException(message)
}
