/*
 * Calls a SuspendableCloudClient endpoint and decodes the binary reply as CBOR using a kotlinx
 * serializer. Overloads that send a body first encode it to a JSON string. The reified overloads
 * infer serializers from their type arguments.
 */
package ai.grazie.client.cbor.extensions

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API
import ai.grazie.utils.cbor.CBOR
import ai.grazie.utils.json.JSON

import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

suspend fun <I, O> SuspendableCloudClient.sendAndGet(
    api: API,
    content: I,
    input: KSerializer<I>,
    output: KSerializer<O>,
    options: RequestOptions = RequestOptions(),
    json: JSON = JSON.Default,
    cbor: CBOR = CBOR.Default
): O {
    val request = json.string(input, content)
    val response = send(api, request, options)
    // The `!!` throws a NullPointerException when the response has no byte body, so an empty reply
    // fails instead of decoding.
    return cbor.parse(output, response.bytes!!)
}

suspend inline fun <reified I, reified O> SuspendableCloudClient.sendAndGet(
    api: API,
    content: I,
    options: RequestOptions = RequestOptions(),
    json: JSON = JSON.Default,
    cbor: CBOR = CBOR.Default
): O {
    // The two serializer() calls resolve by position: the first for I (input), the second for O
    // (output).
    return sendAndGet(api, content, serializer(), serializer(), options, json, cbor)
}

suspend fun <O> SuspendableCloudClient.sendAndGet(
    api: API,
    output: KSerializer<O>,
    options: RequestOptions = RequestOptions(),
    cbor: CBOR = CBOR.Default
): O {
    // Sends no body, only the api and options.
    val response = send(api, options)
    return cbor.parse(output, response.bytes!!)
}

suspend inline fun <reified O> SuspendableCloudClient.get(
    api: API,
    options: RequestOptions = RequestOptions(),
    cbor: CBOR = CBOR.Default
): O {
    // Uses the client's get instead of send and decodes the reply the same way.
    val response = get(api, options)
    return cbor.parse(serializer(), response.bytes!!)
}
