package ai.grazie.client.common.model

/** A reply: status, headers (names matched without regard to case) and body. */
class HTTPResponse(
    val status: Int,
    val headers: Map<String, List<String>>,
    val bytes: ByteArray?,
) {
    /**
     * Decoded as UTF-8 on every read. Null when there is no body.
     */
    val content: String? get() = bytes?.decodeToString()
}
