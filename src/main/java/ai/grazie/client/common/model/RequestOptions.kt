package ai.grazie.client.common.model

import kotlin.time.Duration

/** Headers to add to a request. */
class RequestHeaders {
    /**
     * Insertion-ordered. Adding a name again replaces its value and keeps its first place.
     */
    private val values = linkedMapOf<String, String>()

    /**
     * A read-only view that follows later adds.
     */
    val all: Map<String, String> get() = values

    fun add(name: String, value: String) {
        values[name] = value
    }
}

/** Per-request settings: extra headers and the time the whole exchange may take (none when null). */
data class RequestOptions(
    val headers: RequestHeaders = RequestHeaders(),
    val timeout: Duration? = null,
)
