/*
 * Turns one server-sent event's data string into a ContinuousSSEEvent. The text is parsed to a
 * JSON tree once. exceptionEvent decides whether that tree is an exception event; if it is not,
 * payload decodes the same tree with the caller's serializer. parse maps the result to
 * first-generation events and parseV2 to second-generation ones, and dataOrThrow then unwraps a
 * payload or throws the matching exception. A null json falls back to JSON.Default.
 */
package ai.grazie.model.cloud.sse.continuous

import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * The type names of exception events on the wire: a JSON object `{"type": "<name>", "message": ...}`
 * in an event's data. Any other data is a payload.
 */
object ContinuousSSEEventTypes {
    const val TIMEOUT: String = "ContinuousSSE.Timeout"
    const val CANCELLATION: String = "ContinuousSSE.Cancellation"
    const val PREMATURE_END: String = "ContinuousSSE.PrematureEnd"
    const val ERROR: String = "ContinuousSSE.Error"
}

/**
 * Returns null unless the data is an object whose type is a string starting with the
 * ContinuousSSE. prefix, so a payload with its own type field, such as Content, stays a payload. A
 * missing or non-primitive message reads as the empty string: {"type":"ContinuousSSE.Timeout"}
 * gives the pair (ContinuousSSE.Timeout, empty string).
 */
private fun exceptionEvent(element: JsonElement): Pair<String, String>? {
    val type = ((element as? JsonObject)?.get("type") as? JsonPrimitive)?.contentOrNull ?: return null
    if (!type.startsWith("ContinuousSSE.")) return null
    return type to ((element["message"] as? JsonPrimitive)?.contentOrNull ?: "")
}

/**
 * The cast is unchecked because T is erased. A decoded value that already is a Data, like the
 * LLMData items, is returned as it is; any other value is wrapped.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> payload(element: JsonElement, serializer: KSerializer<T>, json: JSON?): Data<T> {
    val value = (json ?: JSON.Default).json.decodeFromJsonElement(serializer, element)
    return value as? Data<T> ?: DataEvent(value)
}

/** Reads one event's data of a first-generation stream (a premature end reads as an error). */
fun <T> ContinuousSSEEvent.Companion.parse(data: String, serializer: KSerializer<T>, json: JSON?): ContinuousSSEEvent<T> {
    // Malformed JSON fails here with the library's exception, before any type check.
    val element = (json ?: JSON.Default).json.parseToJsonElement(data)
    val (type, message) = exceptionEvent(element) ?: return payload(element, serializer, json)
    // Names are matched exactly. Every other prefixed name, PrematureEnd and unknown ones
    // included, falls to Error with the same message.
    return when (type) {
        ContinuousSSEEventTypes.TIMEOUT -> ContinuousSSEExceptionEvent.Timeout(message)
        ContinuousSSEEventTypes.CANCELLATION -> ContinuousSSEExceptionEvent.Cancellation(message)
        else -> ContinuousSSEExceptionEvent.Error(message)
    }
}

/** Reads one event's data of a second-generation stream. */
fun <T> ContinuousSSEEvent.Companion.parseV2(data: String, serializer: KSerializer<T>, json: JSON?): ContinuousSSEEvent<T> {
    val element = (json ?: JSON.Default).json.parseToJsonElement(data)
    val (type, message) = exceptionEvent(element) ?: return payload(element, serializer, json)
    return when (type) {
        ContinuousSSEEventTypes.TIMEOUT -> ContinuousSSEExceptionEventV2.Timeout(message)
        ContinuousSSEEventTypes.CANCELLATION -> ContinuousSSEExceptionEventV2.Cancellation(message)
        // Only ERROR and unknown prefixed names reach the Error branch here.
        ContinuousSSEEventTypes.PREMATURE_END -> ContinuousSSEExceptionEventV2.PrematureEnd(message)
        else -> ContinuousSSEExceptionEventV2.Error(message)
    }
}

/** The payload of a [Data] event; an exception event is thrown as its [ContinuousSSEException]. */
fun <T> ContinuousSSEEvent<T>.dataOrThrow(): T = when (this) {
    is Data -> data
    is ContinuousSSEExceptionEvent -> throw when (this) {
        is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(message)
        is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(reason)
        is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(errorMessage)
    }
    is ContinuousSSEExceptionEventV2 -> throw when (this) {
        is ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(message)
        is ContinuousSSEExceptionEventV2.Cancellation -> ContinuousSSEException.Cancellation(reason)
        is ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(reason)
        is ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(errorMessage)
    }
}
