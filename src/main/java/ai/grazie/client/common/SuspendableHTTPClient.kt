/*
 * Turns requests into JDK HttpClient exchanges and suspends on their futures. send and get read
 * the whole body into an HTTPResponse, while sse parses the body line by line into
 * ServerSentEvents on the IO dispatcher. All of them build the request through request, which adds
 * the JSON content type, the option headers and the timeout. Any status outside 2xx goes to
 * statusError and is thrown.
 */
package ai.grazie.client.common

import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.sse.ServerSentEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.future.await
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.time.toJavaDuration

/**
 * HTTP transport of the gateway clients over the JDK's client. Bodies go out as JSON; a reply
 * whose status is not 2xx is thrown: as [HTTPStatusException] for 400 and 404, else as [HTTPStatusError].
 */
open class SuspendableHTTPClient(private val client: HttpClient = HttpClient.newHttpClient()) {
    /** Posts [body] to [url]. */
    open suspend fun send(url: String, body: ByteArray, options: RequestOptions): HTTPResponse =
        exchange(request(url, options).POST(HttpRequest.BodyPublishers.ofByteArray(body)))

    /** Posts an empty body to [url]. */
    open suspend fun send(url: String, options: RequestOptions): HTTPResponse =
        exchange(request(url, options).POST(HttpRequest.BodyPublishers.noBody()))

    open suspend fun get(url: String, options: RequestOptions): HTTPResponse =
        exchange(request(url, options).GET())

    /** Posts [body] to [url] and reads the `text/event-stream` reply event by event. */
    open fun sse(url: String, body: ByteArray, options: RequestOptions): Flow<ServerSentEvent> = flow {
        // Asks for an event stream while still sending the JSON Content-Type that request sets.
        val built = request(url, options).header("Accept", "text/event-stream")
            .POST(HttpRequest.BodyPublishers.ofByteArray(body)).build()
        val response = client.sendAsync(built, HttpResponse.BodyHandlers.ofLines()).await()
        // On a failing status the whole body is read and joined with newlines first, so the thrown
        // error carries the server's message.
        if (response.statusCode() !in 200..299) {
            val text = response.body().use { lines -> lines.toList().joinToString("\n") }
            throw statusError(response.statusCode(), text, response.headers().map())
        }
        response.body().use { lines ->
            val data = mutableListOf<String>()
            var event: String? = null
            var id: String? = null
            for (line in lines.iterator()) {
                when {
                    // A blank line ends an event, which is emitted only if it had data lines; the
                    // fields reset either way. Example: the lines "event: x", "data: a", "data:
                    // b", "" yield one event with data "a\nb" and event "x".
                    line.isEmpty() -> {
                        if (data.isNotEmpty()) emit(ServerSentEvent(data.joinToString("\n"), event, id))
                        data.clear(); event = null; id = null
                    }
                    // Lines that start with a colon are comments and are skipped.
                    line.startsWith(":") -> Unit
                    else -> {
                        // A line without a colon is a field name with an empty value; one leading
                        // space after the colon is dropped, so "data: hi" gives "hi". Unrecognized
                        // field names are ignored.
                        val name = line.substringBefore(':')
                        val value = line.substringAfter(':', "").removePrefix(" ")
                        when (name) {
                            "data" -> data.add(value)
                            "event" -> event = value
                            "id" -> id = value
                        }
                    }
                }
            }
            // An event that the stream ends before a closing blank line is still emitted.
            if (data.isNotEmpty()) emit(ServerSentEvent(data.joinToString("\n"), event, id))
        }
    }.flowOn(Dispatchers.IO)

    private fun request(url: String, options: RequestOptions): HttpRequest.Builder =
        HttpRequest.newBuilder(URI.create(url)).apply {
            header("Content-Type", "application/json")
            options.headers.all.forEach { (name, value) -> header(name, value) }
            options.timeout?.let { timeout(it.toJavaDuration()) }
        }

    /**
     * 400 and 404 become typed exceptions that keep the headers; any other status becomes an
     * HTTPStatusError with only the status and body.
     */
    private fun statusError(status: Int, body: String, headers: Map<String, List<String>>): Exception = when (status) {
        400 -> HTTPStatusException.BadRequest(body, headers)
        404 -> HTTPStatusException.NotFound(body, headers)
        else -> HTTPStatusError(status, body)
    }

    private suspend fun exchange(builder: HttpRequest.Builder): HTTPResponse {
        val response = client.sendAsync(builder.build(), HttpResponse.BodyHandlers.ofByteArray()).await()
        val reply = HTTPResponse(response.statusCode(), response.headers().map(), response.body())
        // Only 2xx replies are returned; a missing body becomes an empty error text.
        if (reply.status !in 200..299) throw statusError(reply.status, reply.content.orEmpty(), reply.headers)
        return reply
    }
}

/** A reply with a status that is not 2xx. */
class HTTPStatusError(val status: Int, val body: String) : Exception("HTTP $status: $body")
