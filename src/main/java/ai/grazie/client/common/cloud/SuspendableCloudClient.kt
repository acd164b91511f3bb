/*
 * Sits between the endpoint descriptions and the HTTP transport. Each method turns an API into a
 * URL through url, gives the options the endpoint's default timeout, and calls the matching
 * SuspendableHTTPClient method. The plain calls run inside withAnnotationsLog, so reply
 * annotations reach the logger. The SSE readers skip that logging; they parse each event's data as
 * a continuous SSE event and unwrap it with dataOrThrow.
 */
package ai.grazie.client.common.cloud

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.AuthVersion
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.dataOrThrow
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

/**
 * Base of the gateway clients: endpoint URLs on [serverUrl], requests encoded with [json], each call
 * logged through [annotationLogger] and given the endpoint's timeout unless the options set one.
 */
abstract class SuspendableCloudClient(
    val serverUrl: String,
    val authType: AuthType?,
    val httpClient: SuspendableHTTPClient,
    val json: JSON,
    val authVersion: AuthVersion = AuthVersion.V5,
) {
    /**
     * Declared var so the logger can be replaced after construction; withAnnotationsLog reads it
     * anew on each call.
     */
    abstract var annotationLogger: AnnotationLogger

    /**
     * The URL depends on the auth type and auth version as well as the server URL; all three are
     * fixed at construction.
     */
    fun url(api: API): String = api.url(serverUrl, authType, authVersion)

    /**
     * The string body is sent as UTF-8 bytes.
     */
    suspend fun send(api: API, body: String, options: RequestOptions = RequestOptions()): HTTPResponse =
        withAnnotationsLog { httpClient.send(url(api), body.encodeToByteArray(), options.withTimeout(api)) }

    /**
     * A body-less POST, the kind the quota endpoints use.
     */
    suspend fun send(api: API, options: RequestOptions = RequestOptions()): HTTPResponse =
        withAnnotationsLog { httpClient.send(url(api), options.withTimeout(api)) }

    /**
     * If the options set no timeout, a non-stream API gets the 60-second default.
     */
    suspend fun get(api: API, options: RequestOptions = RequestOptions()): HTTPResponse =
        withAnnotationsLog { httpClient.get(url(api), options.withTimeout(api)) }

    /** Posts [content] encoded with [json]. */
    suspend inline fun <reified I> sendAndGet(api: API, json: JSON, content: I, options: RequestOptions = RequestOptions()): HTTPResponse =
        withAnnotationsLog { httpClient.send(url(api), json.bytes(serializer<I>(), content), options.withTimeout(api)) }

    /** Posts [content] and reads the first-generation continuous SSE reply as payloads of [serializer]. */
    inline fun <reified I, T> receiveContinuousSSE(api: API, content: I, serializer: KSerializer<T>, options: RequestOptions = RequestOptions()): Flow<T> =
        httpClient.sse(url(api), json.bytes(serializer<I>(), content), options.withTimeout(api))
            .map { ContinuousSSEEvent.parse(it.data, serializer, json).dataOrThrow() }

    /** As [receiveContinuousSSE], for a second-generation stream. */
    inline fun <reified I, T> receiveContinuousSSEV2(api: API, content: I, serializer: KSerializer<T>, options: RequestOptions = RequestOptions()): Flow<T> =
        httpClient.sse(url(api), json.bytes(serializer<I>(), content), options.withTimeout(api))
            .map { ContinuousSSEEvent.parseV2(it.data, serializer, json).dataOrThrow() }
}
