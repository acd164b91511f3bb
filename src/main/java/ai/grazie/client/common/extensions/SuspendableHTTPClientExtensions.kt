package ai.grazie.client.common.extensions

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions

/** Posts a text body (UTF-8). */
suspend fun SuspendableHTTPClient.send(url: String, body: String, options: RequestOptions): HTTPResponse =
    send(url, body.encodeToByteArray(), options)
