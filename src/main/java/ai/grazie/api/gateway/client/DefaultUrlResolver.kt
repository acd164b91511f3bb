/*
 * Downloads a JSON platform configuration, takes its endpoint list (for one provider or the
 * default list), and pings the endpoints in ascending priority order until one answers true. The
 * result is a success, a failure carrying every collected exception, or a fallback when the chosen
 * endpoint is deprecated and earlier pings threw.
 */
package ai.grazie.api.gateway.client

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.utils.json.JSON
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Resolves endpoints described by the platform configuration, picking the
 * first one (by priority) that answers a ping.
 */
public class DefaultUrlResolver(private val url: String, private val client: SuspendableHTTPClient) : UrlResolver {

    /**
     * Builds the configuration address by appending a fixed path to the base URL.
     */
    public constructor(url: PlatformConfigurationUrl, client: SuspendableHTTPClient) : this(
        "${url.url}/config/JetBrainsAIPlatform.json",
        client
    )

    override suspend fun resolve(provider: CloudProvider?): ResolutionResult {
        val response = client.get(url, RequestOptions())

        val pings = JSON.Default.parse<Response>(response.content!!).run {
            when {
                // A null providers map or missing provider key returns a failure at once, before
                // any ping.
                provider != null -> providers?.get(provider.key)?.sortedBy { it.priority } ?: run {
                    return ResolutionResult.Failure(listOf(
                        IllegalArgumentException("Urls not specified for provider ${provider.key}")
                    ))
                }
                else -> urls.sortedBy { it.priority }
            }
        }

        val failures = mutableListOf<Throwable>()
        val platform = pings.firstNotNullOfOrNull {
            try {
                if (PingClient(it.url, client).ping()) {
                    it
                } else null
            } catch (e: Throwable) {
                // Rethrows only when this coroutine is itself cancelled; otherwise the exception
                // counts as an endpoint failure.
                if (e is CancellationException) currentCoroutineContext().ensureActive()
                failures.add(e)
                null
            }
        }

        return when {
            platform == null -> ResolutionResult.Failure(failures)
            // A ping returning false adds no failure, so fallback needs an earlier thrown
            // exception, e.g. first ping throws, second succeeds on a deprecated endpoint.
            failures.isNotEmpty() && platform.deprecated -> ResolutionResult.FallbackUrl(platform.url, failures)
            else -> ResolutionResult.Success(platform.url)
        }
    }
}
