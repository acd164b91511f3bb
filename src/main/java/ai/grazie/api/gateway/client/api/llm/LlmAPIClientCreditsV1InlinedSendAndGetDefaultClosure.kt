/*
 * Captures a credits V1 request as a suspend function of a cloud client; the captured api sets
 * both the target URL and the timeout, and content is serialized only when the function is
 * invoked.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.llm.api.model.CreditsModels
import ai.grazie.model.cloud.API
import ai.grazie.utils.json.JSON

import kotlinx.serialization.SerializationStrategy

/**
 * Serializes a credits V1 request and sends it through the client's HTTP client.
 */
class LlmAPIClientCreditsV1InlinedSendAndGetDefaultClosure(
    private val api: API,
    private val json: JSON,
    private val content: Any?,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse {
        // The cast lets content typed Any? reach the Request serializer, so content of another
        // type fails only at serialization time.
        @Suppress("UNCHECKED_CAST")
        return client.httpClient.send(
            client.url(api),
            json.bytes(CreditsModels.V1.Request.serializer() as SerializationStrategy<Any?>, content),
            options.withTimeout(api),
        )
    }
}
