/*
 * Describes the quota endpoints as API objects: each fixes a path and an HTTP method for a client
 * to call, and nests the serializable Response that its reply body decodes into. The metadata
 * group answers with refill, tariff and extension records instead of the current quota.
 */
package ai.grazie.api.gateway.api

import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaExtension
import ai.grazie.quota.QuotaRefill
import ai.grazie.quota.QuotaTariff
import kotlinx.serialization.Serializable

/** Endpoints of the caller's credits; each is a body-less POST. */
object QuotaAPI {
    object Get : API {
        override val path: String = "/quota/get"
        override val httpMethod: HttpMethod = HttpMethod.Post

        /**
         * The reply's JSON must carry a current field, because the field has no default.
         */
        @Serializable
        data class Response(val current: Quota)
    }

    object Metadata {
        /** Refills the credits and answers with what the refill gave. */
        object Refill : API {
            override val path: String = "/quota/metadata/refill"
            override val httpMethod: HttpMethod = HttpMethod.Post

            @Serializable
            data class Response(val current: QuotaRefill)
        }

        object Tariff : API {
            override val path: String = "/quota/metadata/tariff"
            override val httpMethod: HttpMethod = HttpMethod.Post

            @Serializable
            data class Response(val current: QuotaTariff)
        }

        object Extensions : API {
            override val path: String = "/quota/metadata/extensions"
            override val httpMethod: HttpMethod = HttpMethod.Post

            /**
             * The list field has no default, so the reply must hold it even when there are no
             * extensions.
             */
            @Serializable
            data class Response(val extensions: List<QuotaExtension>)
        }
    }
}
