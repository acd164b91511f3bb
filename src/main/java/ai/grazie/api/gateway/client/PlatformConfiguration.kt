package ai.grazie.api.gateway.client

import kotlinx.serialization.Serializable

/** The platform configuration: the gateway endpoints, and per cloud-provider key its own list. */
@Serializable
data class Response(val urls: List<Endpoint>, val providers: Map<String, List<Endpoint>>? = null) {
    /** An endpoint; lower priorities are tried first. */
    @Serializable
    data class Endpoint(val url: String, val priority: Int, val deprecated: Boolean = false)
}
