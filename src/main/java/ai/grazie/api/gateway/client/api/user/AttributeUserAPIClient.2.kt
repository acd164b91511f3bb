/*
 * Implements attribute storing, fetching and deleting as HTTP calls to a cloud gateway. Each
 * method wraps its input in the endpoint's request type, serializes it with the client's JSON
 * instance, and sends it through the inherited httpClient to url(api) inside withAnnotationsLog.
 * It then decodes the response body into that endpoint's response type. The methods keep no state
 * between calls, so they can be called in any order.
 */
package ai.grazie.api.gateway.client.api.user

import ai.grazie.api.gateway.api.user.AttributeAPI
import ai.grazie.client.attribute.SuspendableAttributeAPIClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON

/**
 * annotationLogger is overridden as a mutable property, so the logger can be replaced after
 * construction.
 */
open class AttributeUserAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    override var annotationLogger: AnnotationLogger
) : SuspendableCloudClient(serverUrl, authType, httpClient, json),
    SuspendableAttributeAPIClient {

    override suspend fun store(attrs: Attributes): Set<Attributes.Key> {
        val api = AttributeAPI.Store
        val content = AttributeAPI.Store.Request(attrs)
        // A fresh RequestOptions is made on every call, and withTimeout(api) applies the timeout
        // tied to this endpoint.
        val options = RequestOptions()

        val response = withAnnotationsLog {
            httpClient.send(url(api), json.bytes(AttributeAPI.Store.Request.serializer(), content), options.withTimeout(api))
        }
        // Responses are decoded with the default JSON configuration, not the client's own
        return JSON.Default.parse(AttributeAPI.Store.Response.serializer(), response.content!!).keys
    }

    override suspend fun get(keys: Set<Attributes.Key>): Attributes {
        val api = AttributeAPI.Get
        val content = AttributeAPI.Get.Request(keys)
        val options = RequestOptions()

        val response = withAnnotationsLog {
            httpClient.send(url(api), json.bytes(AttributeAPI.Get.Request.serializer(), content), options.withTimeout(api))
        }
        // content!! throws a NullPointerException when the response has no body, so a missing body
        // surfaces as an exception, not as empty Attributes.
        return JSON.Default.parse(AttributeAPI.Get.Response.serializer(), response.content!!).attributes
    }

    override suspend fun delete(keys: Set<Attributes.Key>): Set<Attributes.Key> {
        val api = AttributeAPI.Delete
        val content = AttributeAPI.Delete.Request(keys)
        val options = RequestOptions()

        val response = withAnnotationsLog {
            httpClient.send(url(api), json.bytes(AttributeAPI.Delete.Request.serializer(), content), options.withTimeout(api))
        }
        // The returned keys come from the response body, not from the keys argument.
        return JSON.Default.parse(AttributeAPI.Delete.Response.serializer(), response.content!!).keys
    }
}
