/*
 * Reads quota data from the gateway server: each suspend method picks a fixed QuotaAPI descriptor,
 * builds default RequestOptions, runs the request inside withAnnotationsLog, then decodes the
 * response body with that endpoint's serializer and returns one field of it. The methods share
 * only the constructor's settings and need no call order.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.api.gateway.api.QuotaAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaExtension
import ai.grazie.quota.QuotaRefill
import ai.grazie.quota.QuotaTariff
import ai.grazie.utils.json.JSON

class QuotaAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    override var annotationLogger: AnnotationLogger,
) : SuspendableCloudClient(serverUrl, authType, httpClient, json) {
    suspend fun get(): Quota {
        val api = QuotaAPI.Get
        val options = RequestOptions()
        val response = withAnnotationsLog {
            // The descriptor-specific timeout is applied by withTimeout; content!! throws a
            // NullPointerException when the response has no body.
            httpClient.send(url(api), withTimeout(options, api))
        }.content!!

        // Decoding uses JSON.Default, not the json passed to the constructor, and keeps only the
        // current field of the response.
        return JSON.Default.parse(QuotaAPI.Get.Response.serializer(), response).current
    }

    suspend fun refill(): QuotaRefill {
        val api = QuotaAPI.Metadata.Refill
        val options = RequestOptions()
        // The request is run by a closure object instead of an inline lambda, taking the same
        // descriptor and options.
        val response = withAnnotationsLog(
            QuotaAPIClientRefillInlinedSendAndGetDefaultClosure(api, options)
        ).content!!

        return JSON.Default.parse(QuotaAPI.Metadata.Refill.Response.serializer(), response).current
    }

    suspend fun tariff(): QuotaTariff {
        val api = QuotaAPI.Metadata.Tariff
        val options = RequestOptions()
        val response = withAnnotationsLog(
            QuotaAPIClientTariffInlinedSendAndGetDefaultClosure(api, options)
        ).content!!

        return JSON.Default.parse(QuotaAPI.Metadata.Tariff.Response.serializer(), response).current
    }

    suspend fun extensions(): List<QuotaExtension> {
        val api = QuotaAPI.Metadata.Extensions
        val options = RequestOptions()
        val response = withAnnotationsLog {
            httpClient.send(url(api), withTimeout(options, api))
        }.content!!

        // Unlike the other methods, this returns the extensions field rather than current.
        return JSON.Default.parse(QuotaAPI.Metadata.Extensions.Response.serializer(), response).extensions
    }
}
