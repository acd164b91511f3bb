package ai.grazie.api.gateway.client

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.model.RequestOptions

/** Checks that a gateway at [url] answers. */
class PingClient(private val url: String, private val client: SuspendableHTTPClient) {
    /** True when `GET <url>/ping` answers 200; a failed request throws. */
    suspend fun ping(): Boolean = client.get("${url.trimEnd('/')}/ping", RequestOptions()).status == 200
}
