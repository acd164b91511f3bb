/*
 * Wraps one body-less POST as a suspend function object that takes the cloud client, so the call
 * can be passed around and run later.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API

/** One body-less quota call to [api] with the endpoint's timeout, run by [QuotaAPIClient]. */
class QuotaAPIClientRefillInlinedSendAndGetDefaultClosure(
    private val api: API,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    /**
     * Calls httpClient directly instead of SuspendableCloudClient.send, so reply annotations never
     * reach the annotation logger.
     */
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse =
        client.httpClient.send(client.url(api), options.withTimeout(api))
}

/**
 * The tariff call needs nothing more than the refill call, so both use the same class.
 */
typealias QuotaAPIClientTariffInlinedSendAndGetDefaultClosure = QuotaAPIClientRefillInlinedSendAndGetDefaultClosure
