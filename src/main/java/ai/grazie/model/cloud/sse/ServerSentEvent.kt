package ai.grazie.model.cloud.sse

/** One event of a `text/event-stream` reply: its data lines joined by "\n", its event name and id. */
data class ServerSentEvent(val data: String, val event: String? = null, val id: String? = null)
