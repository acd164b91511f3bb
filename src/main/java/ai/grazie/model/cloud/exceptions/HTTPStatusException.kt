package ai.grazie.model.cloud.exceptions

/** A reply with an error status; [headers] are the reply's headers. */
public sealed class HTTPStatusException(
    public val status: Int,
    message: String,
    public val headers: Map<String, List<String>>,
) : RuntimeException(message) {
    /**
     * Status 400. Headers default to empty, so one thrown by badRequest carries none.
     */
    public class BadRequest(message: String, headers: Map<String, List<String>> = emptyMap()) :
        HTTPStatusException(400, message, headers)

    public class NotFound(message: String, headers: Map<String, List<String>> = emptyMap()) :
        HTTPStatusException(404, message, headers)
}

/** Fails the request being served as a client error (400) with [message]. */
public fun badRequest(message: String): Nothing = throw HTTPStatusException.BadRequest(message)
