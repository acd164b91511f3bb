package ai.grazie.api.gateway.api.user

import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

/** The caller's own typed key/value store. */
object AttributeAPI {
    /** Stores the attributes; answers with the keys stored. */
    object Store : API {
        override val path: String = "/user/attributes/store"
        override val httpMethod: HttpMethod = HttpMethod.Post

        @Serializable
        data class Request(val attrs: Attributes)

        /**
         * The keys that were written.
         */
        @Serializable
        data class Response(val keys: Set<Attributes.Key>)
    }

    /** The stored attributes of the keys (keys with nothing stored are left out). */
    object Get : API {
        override val path: String = "/user/attributes/get"
        override val httpMethod: HttpMethod = HttpMethod.Post

        /**
         * A Set, so a key asked for twice is sent only once.
         */
        @Serializable
        data class Request(val keys: Set<Attributes.Key>)

        /**
         * Empty when none of the keys hold anything.
         */
        @Serializable
        data class Response(val attributes: Attributes)
    }

    /** Deletes the keys; answers with those that were stored. */
    object Delete : API {
        override val path: String = "/user/attributes/delete"
        override val httpMethod: HttpMethod = HttpMethod.Post

        @Serializable
        data class Request(val keys: Set<Attributes.Key>)

        /**
         * Keys that were not stored are absent, so an empty set means nothing was deleted.
         */
        @Serializable
        data class Response(val keys: Set<Attributes.Key>)
    }
}
