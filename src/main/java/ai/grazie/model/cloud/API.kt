package ai.grazie.model.cloud

/** HTTP method of a gateway endpoint. */
enum class HttpMethod { Get, Post }

/** Who the client authenticates as; passed through to [API.url]. */
enum class AuthType { User, Service, Application }

/** Version of the gateway's authentication scheme; passed through to [API.url]. */
enum class AuthVersion { V5 }

/**
 * An endpoint of the gateway: its path (with or without a leading "/"), HTTP method and whether it
 * answers with a server-sent event stream.
 */
interface API {
    /**
     * A leading slash is optional. url trims it, so server "gw/" with "/v1/x" or "v1/x" both give
     * "gw/v1/x".
     */
    val path: String
    val httpMethod: HttpMethod
    /**
     * Endpoints that stream server-sent events override this.
     */
    val isSse: Boolean get() = false

    /** The endpoint's URL on [server]; the gateway routes by path alone, whatever the auth. */
    fun url(server: String, authType: AuthType?, authVersion: AuthVersion): String =
        server.trimEnd('/') + "/" + path.trimStart('/')
}

/** An endpoint with a typed request body and a typed reply. */
interface TypedApi<Req : Any, Resp : Any> : API {
    /**
     * Full types with generic arguments, so a List of a class decodes as that list.
     */
    val requestType: TypeInfo<Req>
    val responseType: TypeInfo<Resp>
}

/** An endpoint with a typed request body whose reply is passed through as it comes. */
interface RequestTypedApi<Req : Any> : API {
    val requestType: TypeInfo<Req>
}

/** An endpoint with no request body and a typed reply. */
interface UnitTypedApi<Resp : Any> : API {
    val responseType: TypeInfo<Resp>
}
