/*
 * Calls the gateway's embedding endpoint through an injected HTTP client, turning a list of texts
 * into one list of doubles per text.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.EmbAPI
import ai.grazie.client.cbor.extensions.sendAndGet
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.emb.SuspendableTextEmbeddingsService
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.AuthVersion
import ai.grazie.utils.cbor.CBOR
import ai.grazie.utils.json.JSON

class EmbAPIClient(
    server: String,
    authType: AuthType,

    val client: SuspendableHTTPClient,
    val json: JSON
) : SuspendableTextEmbeddingsService {
    /**
     * Built once at construction from server and authType, always with AuthVersion.V5, so every
     * embed call posts to the same URL.
     */
    private val url = EmbAPI.Embed.V1.url(server, authType, AuthVersion.V5)

    override suspend fun embed(texts: List<String>, model: String?): List<List<Double>> {
        val response = client.sendAndGet(
            url,
            EmbAPI.Embed.V1.Request(texts, model),
            EmbAPI.Embed.V1.Request.serializer(),
            EmbAPI.Embed.V1.Response.serializer(),
            RequestOptions(),
            json,
            CBOR.Default
        )

        // A null response makes !! throw NullPointerException instead of returning an empty list.
        return response!!.embeddings
    }
}
