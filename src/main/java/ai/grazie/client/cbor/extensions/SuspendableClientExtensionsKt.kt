/*
 * Extension functions on SuspendableHTTPClient that send a request and decode the response bytes
 * as CBOR. Any request body is first encoded as JSON text. Each function throws
 * NullPointerException through !! when the response has no bytes.
 */
package ai.grazie.client.cbor.extensions

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.extensions.send
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.utils.cbor.CBOR
import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

/**
 * Encodes content as a JSON string with input, sends it, and parses the reply bytes with output
 * using cbor.
 */
public suspend fun <I, O> SuspendableHTTPClient.sendAndGet(
    url: String,
    content: I,
    input: KSerializer<I>,
    output: KSerializer<O>,
    options: RequestOptions = RequestOptions(),
    json: JSON = JSON.Default,
    cbor: CBOR = CBOR.Default
): O? = this
    .send(url, json.string(input, content), options)
    .bytes!!
    .let { cbor.parse(output, it) }

/**
 * Gets both serializers from the reified types and delegates to the overload above, so the
 * behaviour is the same.
 */
public suspend inline fun <reified I, reified O> SuspendableHTTPClient.sendAndGet(
    url: String,
    content: I,
    options: RequestOptions = RequestOptions(),
    json: JSON = JSON.Default,
    cbor: CBOR = CBOR.Default
): O? = this
    .sendAndGet(url, content, serializer<I>(), serializer<O>(), options, json, cbor)

/**
 * Sends no body, only api and options, then parses the reply bytes with output.
 */
public suspend fun <O> SuspendableHTTPClient.sendAndGet(
    api: String,
    output: KSerializer<O>,
    options: RequestOptions = RequestOptions(),
    cbor: CBOR = CBOR.Default
): O? = this
    .send(api, options)
    .bytes!!
    .let { cbor.parse(output, it) }

/**
 * Decodes the bytes from the client's get call with the serializer of the reified O.
 */
public suspend inline fun <reified O> SuspendableHTTPClient.get(
    url: String,
    options: RequestOptions = RequestOptions(),
    cbor: CBOR = CBOR.Default
): O? = this
    .get(url, options)
    .bytes!!
    .let { cbor.parse(serializer<O>(), it) }
