package ai.grazie.api.gateway.client

/** Finds the gateway URL to use, for one cloud provider or the default list when null. */
interface UrlResolver {
    suspend fun resolve(provider: CloudProvider?): ResolutionResult
}

/** A cloud provider, by its key in the platform configuration. */
data class CloudProvider(val key: String)

/** Where the platform configuration is served from. */
data class PlatformConfigurationUrl(val url: String)

/**
 * Success and FallbackUrl both carry a URL to use. Only Failure has none, and it lists why each
 * endpoint failed.
 */
sealed class ResolutionResult {
    data class Success(val url: String) : ResolutionResult()

    /** A deprecated endpoint, reached after the [failures] of the ones before it. */
    data class FallbackUrl(val url: String, val failures: List<Throwable>) : ResolutionResult()

    data class Failure(val failures: List<Throwable>) : ResolutionResult()
}
