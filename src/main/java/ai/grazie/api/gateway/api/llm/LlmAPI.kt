package ai.grazie.api.gateway.api.llm

import ai.grazie.llm.api.model.ChatModels
import ai.grazie.llm.api.model.CreditsModels
import ai.grazie.llm.api.model.EmbeddingModels
import ai.grazie.llm.api.model.ProfilesModels
import ai.grazie.llm.api.model.ResponsesModels
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.model.cloud.RequestTypedApi
import ai.grazie.model.cloud.TypeInfo
import ai.grazie.model.cloud.TypedApi
import ai.grazie.model.cloud.UnitTypedApi
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEventSerializer
import ai.grazie.swagger.OpenApiClientIgnore
import ai.grazie.swagger.OpenApiIgnore

import kotlin.reflect.typeOf

import kotlinx.serialization.json.JsonObject

/**
 * Each nested object describes one gateway endpoint as a value, giving its HTTP method, path,
 * request and response types, and whether the reply is SSE. Client and server code can share these
 * descriptions, so a path or type changed here changes both sides.
 */
public object LlmAPI {
    public object Chat {
        public object Stream {
            /**
             * @suppress for code-gen
             */
            @OpenApiClientIgnore
            public object V3 : TypedApi<ChatModels.Stream.V3.Request, ChatModels.Stream.V3.Response> {
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val path: String = "/llm/chat/stream/v3"
                /**
                 * TypeInfo carries both the reflective KType from typeOf and the KClass, so
                 * generic type arguments survive where a bare class reference would lose them.
                 */
                override val requestType: TypeInfo<ChatModels.Stream.V3.Request> =
                    TypeInfo(typeOf<ChatModels.Stream.V3.Request>(), ChatModels.Stream.V3.Request::class)
                override val responseType: TypeInfo<ChatModels.Stream.V3.Response> =
                    TypeInfo(typeOf<ChatModels.Stream.V3.Response>(), ChatModels.Stream.V3.Response::class)
                /**
                 * The V3 response type is Response, not LLMData, and V3 declares no custom
                 * serializer, unlike V7 to V9. Each streamed event is therefore decoded only
                 * through the plain response type.
                 */
                override val isSse: Boolean = true
            }

            /**
             * @suppress for code-gen
             */
            @OpenApiClientIgnore
            public object V5 : TypedApi<ChatModels.Stream.V5.Request, ChatModels.Stream.V5.LLMData> {
                override val requestType: TypeInfo<ChatModels.Stream.V5.Request> =
                    TypeInfo(typeOf<ChatModels.Stream.V5.Request>(), ChatModels.Stream.V5.Request::class)
                override val responseType: TypeInfo<ChatModels.Stream.V5.LLMData> =
                    TypeInfo(typeOf<ChatModels.Stream.V5.LLMData>(), ChatModels.Stream.V5.LLMData::class)
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val path: String = "/llm/chat/stream/v5"
                override val isSse: Boolean = true
            }

            /**
             *  @suppress for code-gen
             */
            @OpenApiClientIgnore
            public object V6 : TypedApi<ChatModels.Stream.V6.Request, ChatModels.Stream.V6.LLMData> {
                override val requestType: TypeInfo<ChatModels.Stream.V6.Request> =
                    TypeInfo(typeOf<ChatModels.Stream.V6.Request>(), ChatModels.Stream.V6.Request::class)
                override val responseType: TypeInfo<ChatModels.Stream.V6.LLMData> =
                    TypeInfo(typeOf<ChatModels.Stream.V6.LLMData>(), ChatModels.Stream.V6.LLMData::class)
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val path: String = "/llm/chat/stream/v6"
                override val isSse: Boolean = true
            }

            /**
             *  @suppress for code-gen
             */
            @OpenApiClientIgnore
            public object V7 : TypedApi<ChatModels.Stream.V7.Request, ChatModels.Stream.V7.LLMData> {
                override val requestType: TypeInfo<ChatModels.Stream.V7.Request> =
                    TypeInfo(typeOf<ChatModels.Stream.V7.Request>(), ChatModels.Stream.V7.Request::class)
                override val responseType: TypeInfo<ChatModels.Stream.V7.LLMData> =
                    TypeInfo(typeOf<ChatModels.Stream.V7.LLMData>(), ChatModels.Stream.V7.LLMData::class)
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val path: String = "/llm/chat/stream/v7"
                override val isSse: Boolean = true

                /**
                 * The V7 stream events go through this serializer, built on the LLMData class, its
                 * serializer and the UnknownMetadata serializer, so that a client can still read a
                 * continuous SSE stream whose events carry metadata kinds it does not model.
                 */
                public object LLMDataSerializer : ContinuousSSEEventSerializer<ChatModels.Stream.V7.LLMData>(
                    ChatModels.Stream.V7.LLMData::class,
                    ChatModels.Stream.V7.LLMData.serializer(),
                    ChatModels.Stream.V7.LLMData.UnknownMetadata.serializer()
                )
            }

            /**
             *  @suppress for code-gen
             */
            @OpenApiClientIgnore
            public object V8 : TypedApi<ChatModels.Stream.V8.Request, ChatModels.Stream.V8.LLMData> {
                override val requestType: TypeInfo<ChatModels.Stream.V8.Request> =
                    TypeInfo(typeOf<ChatModels.Stream.V8.Request>(), ChatModels.Stream.V8.Request::class)
                override val responseType: TypeInfo<ChatModels.Stream.V8.LLMData> =
                    TypeInfo(typeOf<ChatModels.Stream.V8.LLMData>(), ChatModels.Stream.V8.LLMData::class)
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val path: String = "/llm/chat/stream/v8"
                override val isSse: Boolean = true

                /**
                 * V8 uses the same continuous SSE serializer pattern as V7, wired only to V8
                 * types. Keep all three arguments on the same version, because pairing a V8 class
                 * with another version's serializer would make the event and metadata shapes
                 * disagree.
                 */
                public object LLMDataSerializer : ContinuousSSEEventSerializer<ChatModels.Stream.V8.LLMData>(
                    ChatModels.Stream.V8.LLMData::class,
                    ChatModels.Stream.V8.LLMData.serializer(),
                    ChatModels.Stream.V8.LLMData.UnknownMetadata.serializer()
                )
            }

            /**
             * The V9 stream endpoint has no OpenApiClientIgnore annotation, so unlike V3 through
             * V8 it is not excluded from client generation.
             */
            public object V9 : TypedApi<ChatModels.Stream.V9.Request, ChatModels.Stream.V9.LLMData> {
                override val requestType: TypeInfo<ChatModels.Stream.V9.Request> =
                    TypeInfo(typeOf<ChatModels.Stream.V9.Request>(), ChatModels.Stream.V9.Request::class)
                override val responseType: TypeInfo<ChatModels.Stream.V9.LLMData> =
                    TypeInfo(typeOf<ChatModels.Stream.V9.LLMData>(), ChatModels.Stream.V9.LLMData::class)
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val path: String = "/llm/chat/stream/v9"
                override val isSse: Boolean = true

                /**
                 * V9's serializer keeps the same three-part shape: the LLMData class, its own
                 * serializer, and the UnknownMetadata serializer for event kinds it does not
                 * recognise.
                 */
                public object LLMDataSerializer : ContinuousSSEEventSerializer<ChatModels.Stream.V9.LLMData>(
                    ChatModels.Stream.V9.LLMData::class,
                    ChatModels.Stream.V9.LLMData.serializer(),
                    ChatModels.Stream.V9.LLMData.UnknownMetadata.serializer()
                )
            }
        }
    }

    public object Responses {
        public object Stream {
            /**
             * @suppress for code-gen
             */
            @OpenApiClientIgnore
            public object V8 : TypedApi<ResponsesModels.Stream.V8.Request, ResponsesModels.Stream.V8.LLMData> {
                override val requestType: TypeInfo<ResponsesModels.Stream.V8.Request> =
                    TypeInfo(typeOf<ResponsesModels.Stream.V8.Request>(), ResponsesModels.Stream.V8.Request::class)
                override val responseType: TypeInfo<ResponsesModels.Stream.V8.LLMData> =
                    TypeInfo(typeOf<ResponsesModels.Stream.V8.LLMData>(), ResponsesModels.Stream.V8.LLMData::class)
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val path: String = "/llm/responses/stream/v8"
                override val isSse: Boolean = true

                /**
                 * The Responses V8 stream uses its own continuous SSE serializer over the
                 * ResponsesModels types. The Chat serializers are not shared here, because the
                 * event types are distinct classes.
                 */
                public object LLMDataSerializer : ContinuousSSEEventSerializer<ResponsesModels.Stream.V8.LLMData>(
                    ResponsesModels.Stream.V8.LLMData::class,
                    ResponsesModels.Stream.V8.LLMData.serializer(),
                    ResponsesModels.Stream.V8.LLMData.UnknownMetadata.serializer()
                )
            }

            /**
             * Unlike Responses V8, this endpoint is not annotated to be skipped by client
             * generation.
             */
            public object V9 : TypedApi<ResponsesModels.Stream.V9.Request, ResponsesModels.Stream.V9.LLMData> {
                override val requestType: TypeInfo<ResponsesModels.Stream.V9.Request> =
                    TypeInfo(typeOf<ResponsesModels.Stream.V9.Request>(), ResponsesModels.Stream.V9.Request::class)
                override val responseType: TypeInfo<ResponsesModels.Stream.V9.LLMData> =
                    TypeInfo(typeOf<ResponsesModels.Stream.V9.LLMData>(), ResponsesModels.Stream.V9.LLMData::class)
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val path: String = "/llm/responses/stream/v9"
                override val isSse: Boolean = true

                /**
                 * The Responses V9 serializer pairs the V9 LLMData class with its serializer and
                 * UnknownMetadata fallback. A new Responses version needs its own object like this
                 * one.
                 */
                public object LLMDataSerializer : ContinuousSSEEventSerializer<ResponsesModels.Stream.V9.LLMData>(
                    ResponsesModels.Stream.V9.LLMData::class,
                    ResponsesModels.Stream.V9.LLMData.serializer(),
                    ResponsesModels.Stream.V9.LLMData.UnknownMetadata.serializer()
                )
            }
        }
    }

    /**
     * The provider groups are classes, not objects, but every endpoint in them is a nested object
     * reached through the class name. Nothing here needs an instance.
     */
    public class AnthropicAPI {
        public object Messages {
            /**
             * POST /llm/anthropic/v1/messages
             * 
             * Internal-only routing endpoint. Do not expose in public API documentation.
             * 
             * Supports both streaming and non-streaming modes:
             * - Streaming: Set "stream": true in request body (returns SSE)
             * - Non-streaming: Set "stream": false or omit (returns JSON)
             * 
             * @suppress for a code-gen
             */
            @OpenApiIgnore
            public object MessagesV1 : RequestTypedApi<JsonObject> {
                /**
                 * The request is a raw JsonObject rather than a model class, so the body passes
                 * through in the provider's own format. RequestTypedApi declares no response type
                 * here.
                 */
                override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
                /**
                 * This path and MessagesV1's sibling paths differ only by prefix: "llm/...",
                 * "/anthropic/...", and "/byok-v2/...". The prefix is what separates the routed,
                 * direct and BYOK variants, so a change to one path does not carry over to the
                 * others.
                 */
                override val path: String = "llm/anthropic/v1/messages"
                override val httpMethod: HttpMethod = HttpMethod.Post
                /**
                 * Set to true even though the body's "stream" flag may ask for plain JSON, so that
                 * the endpoint is treated as able to return a stream. The body is an untyped
                 * JsonObject, so the flag is read from the request rather than from this
                 * description.
                 */
                override val isSse: Boolean = true
            }

            /**
             * POST /anthropic/v1/messages
             * 
             * Anthropic Messages API - create a message with Claude.
             *
             * Supports both streaming and non-streaming modes:
             * - Streaming: Set "stream": true in request body (returns SSE)
             * - Non-streaming: Set "stream": false or omit (returns JSON)
             *
             * @suppress for a code-gen
             */
            @OpenApiIgnore
            public object LLMMessagesV1 : RequestTypedApi<JsonObject> {
                override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
                override val path: String = "/anthropic/v1/messages"
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val isSse: Boolean = true
            }

            /**
             * POST /byok-v2/anthropic/v1/messages (internal)
             * @suppress for a code-gen
             */
            @OpenApiIgnore
            public object LLMMessagesBYOK : RequestTypedApi<JsonObject> {
                override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
                override val path: String = "/byok-v2/anthropic/v1/messages"
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val isSse: Boolean = true
            }
        }

        public object CountTokens {
            /**
             * POST /llm/anthropic/v1/messages/count_tokens
             * 
             * Internal-only routing endpoint. Do not expose in public API documentation.
             * 
             * Count tokens in a Messages API request without sending it to Claude.
             * @suppress for a code-gen
             */
            @OpenApiIgnore
            public object CountTokensV1 : RequestTypedApi<JsonObject> {
                override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
                override val path: String = "llm/anthropic/v1/messages/count_tokens"
                override val httpMethod: HttpMethod = HttpMethod.Post
                /**
                 * Token counting never streams, so isSse stays false on all three count_tokens
                 * variants.
                 */
                override val isSse: Boolean = false
            }

            /**
             * POST /anthropic/v1/messages/count_tokens
             * 
             * Anthropic Token Counting API - count tokens in a Messages API request.
             *
             * @suppress for a code-gen
             */
            @OpenApiIgnore
            public object LLMCountTokensV1 : RequestTypedApi<JsonObject> {
                override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
                override val path: String = "/anthropic/v1/messages/count_tokens"
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val isSse: Boolean = false
            }

            /**
             * POST /byok-v2/anthropic/v1/messages/count_tokens (internal)
             * @suppress for a code-gen
             */
            @OpenApiIgnore
            public object LLMCountTokensBYOK : RequestTypedApi<JsonObject> {
                override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
                override val path: String = "/byok-v2/anthropic/v1/messages/count_tokens"
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val isSse: Boolean = false
            }
        }
    }

    /**
     * Each operation comes in three path forms: routed under "llm/", direct under the provider
     * name, and BYOK under "byok-v2/". The request body and isSse are the same across the three.
     */
    public class OpenAIAPI {
        /**
         * POST /llm/openai/v1/chat/completions
         * 
         * Internal-only routing endpoint. Do not expose in public API documentation.
         * 
         * Supports both streaming and non-streaming modes:
         * - Streaming: Set "stream": true in request body (returns SSE)
         * - Non-streaming: Set "stream": false or omit (returns JSON)
         * 
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object CompletionsV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "llm/openai/v1/chat/completions"
            override val httpMethod: HttpMethod = HttpMethod.Post
            /**
             * One endpoint serves both modes, and the "stream" field in the request body picks
             * which one. isSse is true here so that the streamed case can be handled.
             */
            override val isSse: Boolean = true  // Accepts JSON, returns SSE or JSON
        }

        /**
         * POST /openai/v1/chat/completions
         * 
         * Internal-only routing endpoint. Do not expose in public API documentation.
         * 
         * Supports both streaming and non-streaming modes:
         * - Streaming: Set "stream": true in request body (returns SSE)
         * - Non-streaming: Set "stream": false or omit (returns JSON)
         * 
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object LLMCompletionsV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "openai/v1/chat/completions"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true  // Accepts JSON, returns SSE or JSON
        }

        /**
         * POST /byok-v2/openai/v1/chat/completions (internal)
         * 
         * Internal-only BYOK routing endpoint. Do not expose in public API documentation.
         * 
         * Supports both streaming and non-streaming modes:
         * - Streaming: Set "stream": true in request body (returns SSE)
         * - Non-streaming: Set "stream": false or omit (returns JSON)
         * 
         * Uses BYOK routing to access the credential.
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object LLMCompletionsBYOK : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "byok-v2/openai/v1/chat/completions"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true  // Accepts JSON, returns SSE or JSON
        }

        /**
         * POST /llm/openai/v1/responses
         *
         * Internal-only routing endpoint. Do not expose in public API documentation.
         *
         * Supports both streaming and non-streaming modes:
         * - Streaming: Set "stream": true in request body (returns SSE)
         * - Non-streaming: Set "stream": false or omit (returns JSON)
         *
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object ResponsesV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "llm/openai/v1/responses"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true
        }

        /**
         * POST /openai/v1/responses
         *
         * Internal-only routing endpoint. Do not expose in public API documentation.
         *
         * Supports both streaming and non-streaming modes:
         * - Streaming: Set "stream": true in request body (returns SSE)
         * - Non-streaming: Set "stream": false or omit (returns JSON)
         *
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object LLMResponsesV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "openai/v1/responses"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true
        }

        /**
         * POST /byok-v2/openai/v1/responses (internal)
         *
         * Internal-only BYOK routing endpoint. Do not expose in public API documentation.
         *
         * Supports both streaming and non-streaming modes:
         * - Streaming: Set "stream": true in request body (returns SSE)
         * - Non-streaming: Set "stream": false or omit (returns JSON)
         *
         * Uses BYOK routing to access the credential.
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object LLMResponsesBYOK : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "byok-v2/openai/v1/responses"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true
        }

        /**
         * POST /llm/openai/v1/responses/compact
         *
         * Internal-only routing endpoint. Do not expose in public API documentation.
         *
         * Compacts a long response into a tighter summary while preserving key details.
         *
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object ResponsesCompactV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "llm/openai/v1/responses/compact"
            override val httpMethod: HttpMethod = HttpMethod.Post
            /**
             * The compact variants return a single JSON reply, so isSse is false on all three,
             * unlike the other responses endpoints in this class.
             */
            override val isSse: Boolean = false
        }

        /**
         * POST /openai/v1/responses/compact
         *
         * Internal-only routing endpoint. Do not expose in public API documentation.
         *
         * Compacts a long response into a tighter summary while preserving key details.
         *
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object LLMResponsesCompactV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "openai/v1/responses/compact"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = false
        }

        /**
         * POST /byok-v2/openai/v1/responses/compact (internal)
         *
         * Internal-only BYOK routing endpoint. Do not expose in public API documentation.
         *
         * Uses BYOK routing to access the credential.
         *
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object LLMResponsesCompactBYOK : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "byok-v2/openai/v1/responses/compact"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = false
        }
    }

    public class GoogleAPI {
        /**
         * POST /llm/google/v1/vertex/{v}/projects/{default-project}/locations/{default-region}/publishers/google/models/{model}
         * 
         * Internal-only routing endpoint. Do not expose in public API documentation.
         * 
         * Path parameters:
         * - {model}: The model name (e.g., "gemini-1.5-pro")
         * - {default-region}: The region (e.g., "us-central1")
         * - {default-project}: The project ID
         * - {v}: API version (e.g., "v1")
         * 
         * Supports both streaming and non-streaming modes:
         * - Streaming: Path contains :streamGenerateContent (returns SSE)
         * - Non-streaming: Path contains :generateContent (returns JSON)
         * 
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object VertexV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            /**
             * The braces mark path template parameters. The names {v}, {default-project},
             * {default-region} and {model} must match the companion constants below, or
             * substitution will not find them.
             */
            override val path: String = "llm/google/v1/vertex/{v}/projects/{default-project}/locations/{default-region}/publishers/google/models/{model}"
            override val httpMethod: HttpMethod = HttpMethod.Post
            /**
             * The streaming or non-streaming choice is made by the method suffix appended to the
             * model segment (:streamGenerateContent or :generateContent), not by the request body.
             * isSse is true so that the streamed reply can be handled.
             */
            override val isSse: Boolean = true
        }

        /**
         * POST /google/v1/vertex/{v}/projects/{default-project}/locations/{default-region}/publishers/google/models/{model}
         * 
         * Internal-only routing endpoint. Do not expose in public API documentation.
         * 
         * Path parameters:
         * - {model}: The model name (e.g., "gemini-1.5-pro")
         * - {default-region}: The region (e.g., "us-central1")
         * - {default-project}: The project ID
         * - {v}: API version (e.g., "v1")
         * 
         * Supports both streaming and non-streaming modes:
         * - Streaming: Path contains :streamGenerateContent (returns SSE)
         * - Non-streaming: Path contains :generateContent (returns JSON)
         * 
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object LLMVertexV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "google/v1/vertex/{v}/projects/{default-project}/locations/{default-region}/publishers/google/models/{model}"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true
        }

        /**
         * POST /byok-v2/google/v1/vertex/{v}/projects/{default-project}/locations/{default-region}/publishers/google/models/{model} (internal)
         * 
         * Internal-only BYOK routing endpoint. Do not expose in public API documentation.
         * 
         * Path parameters:
         * - {model}: The model name (e.g., "gemini-1.5-pro")
         * - {default-region}: The region (e.g., "us-central1")
         * - {default-project}: The project ID
         * - {v}: API version (e.g., "v1")
         * 
         * Supports both streaming and non-streaming modes:
         * - Streaming: Path contains :streamGenerateContent (returns SSE)
         * - Non-streaming: Path contains :generateContent (returns JSON)
         * 
         * Uses BYOK routing to access the credential.
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object LLMVertexBYOK : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "byok-v2/google/v1/vertex/{v}/projects/{default-project}/locations/{default-region}/publishers/google/models/{model}"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true
        }
        
        // Path parameter names used in the Vertex path templates
        public companion object {
            /**
             * The value "model" corresponds to the {model} segment.
             */
            private const val PATH_PARAM_MODEL: String = "model"
            /**
             * The template placeholder is named default-region, so this constant holds that exact
             * text even though the constant's name says location.
             */
            private const val PATH_PARAM_LOCATION: String = "default-region"
            /**
             * Holds "default-project", the text of the {default-project} placeholder.
             */
            private const val PATH_PARAM_PROJECT: String = "default-project"
            /**
             * Holds "v", the text of the {v} API version placeholder.
             */
            private const val PATH_PARAM_API_VERSION: String = "v"
        }
    }

    /**
     * Tavily API
     */
    public class TavilyAPI {
        /**
         * POST /llm/tavily/v2/search
         * 
         * Internal-only routing endpoint. Do not expose in public API documentation.
         * 
         * Search for content using Tavily API.
         * 
         * Note: Tavily use JSON responses (no streaming)
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object SearchV2 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "llm/tavily/v2/search"
            override val httpMethod: HttpMethod = HttpMethod.Post
            /**
             * Search and extract reply with JSON only, so isSse is false on every variant in this
             * class.
             */
            override val isSse: Boolean = false  // Returns JSON
        }

        /**
         * POST /tavily/v2/search
         * 
         * Internal-only routing endpoint. Do not expose in public API documentation.
         * 
         * Search for content using Tavily API.
         * 
         * Note: Tavily use JSON responses (no streaming)
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object LLMSearchV2 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            /**
             * Same operation as SearchV2 but under the direct prefix instead of the "llm/" routed
             * prefix.
             */
            override val path: String = "/tavily/v2/search"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = false  // Returns JSON
        }

        /**
         * POST /llm/tavily/v2/extract
         * 
         * Internal-only routing endpoint. Do not expose in public API documentation.
         * 
         * Extract content from URLs using Tavily API.
         * 
         * Note: Tavily use JSON responses (no streaming)
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object ExtractV2 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "llm/tavily/v2/extract"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = false  // Returns JSON
        }

        /**
         * POST /tavily/v2/extract
         * 
         * Internal-only routing endpoint. Do not expose in public API documentation.
         * 
         * Extract content from URLs using Tavily API.
         * 
         * Note: Tavily use JSON responses (no streaming)
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object LLMExtractV2 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "/tavily/v2/extract"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = false  // Returns JSON
        }

    }

    public class BedrockAPI {
        public object V1 {
            /**
             * POST /llm/bedrock/model/{modelId}/invoke
             * 
             * AWS Bedrock InvokeModel API - invoke a model with JSON response.
             * 
             * @suppress for a code-gen
             */
            @OpenApiIgnore
            public object Invoke : RequestTypedApi<JsonObject> {
                override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
                /**
                 * {modelId} is filled per request. The suffix after it (invoke,
                 * invoke-with-response-stream, converse, converse-stream) selects both the Bedrock
                 * operation and whether the reply is SSE.
                 */
                override val path: String = "/llm/bedrock/model/{modelId}/invoke"
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val isSse: Boolean = false
            }

            /**
             * POST /llm/bedrock/model/{modelId}/invoke-with-response-stream
             * 
             * AWS Bedrock InvokeModelWithResponseStream API - invoke a model with SSE streaming.
             * 
             * @suppress for a code-gen
             */
            @OpenApiIgnore
            public object InvokeWithResponseStream : RequestTypedApi<JsonObject> {
                override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
                override val path: String = "/llm/bedrock/model/{modelId}/invoke-with-response-stream"
                override val httpMethod: HttpMethod = HttpMethod.Post
                /**
                 * Only the "-stream" operations set isSse to true, and their non-stream twins set
                 * it to false.
                 */
                override val isSse: Boolean = true
            }

            /**
             * POST /llm/bedrock/model/{modelId}/converse
             * 
             * AWS Bedrock Converse API - converse with a model with JSON response.
             * 
             * @suppress for a code-gen
             */
            @OpenApiIgnore
            public object Converse : RequestTypedApi<JsonObject> {
                override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
                override val path: String = "/llm/bedrock/model/{modelId}/converse"
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val isSse: Boolean = false
            }

            /**
             * POST /llm/bedrock/model/{modelId}/converse-stream
             * 
             * AWS Bedrock ConverseStream API - converse with a model with SSE streaming.
             * 
             * @suppress for a code-gen
             */
            @OpenApiIgnore
            public object ConverseStream : RequestTypedApi<JsonObject> {
                override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
                override val path: String = "/llm/bedrock/model/{modelId}/converse-stream"
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val isSse: Boolean = true
            }
        }

        public object LlmV2BYOK {
            /**
             * POST /byok-v2/bedrock/model/{modelId}/invoke (internal)
             * 
             * AWS Bedrock InvokeModel API - invoke a model with JSON response.
             * 
             * @suppress for a code-gen
             */
            @OpenApiIgnore
            public object Invoke : RequestTypedApi<JsonObject> {
                override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
                /**
                 * The BYOK set mirrors V1's four operations under the /byok-v2 prefix with the
                 * same isSse values. Keep the two sets in step when adding an operation.
                 */
                override val path: String = "/byok-v2/bedrock/model/{modelId}/invoke"
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val isSse: Boolean = false
            }

            /**
             * POST /byok-v2/bedrock/model/{modelId}/invoke-with-response-stream (internal)
             * 
             * AWS Bedrock InvokeModelWithResponseStream API - invoke a model with SSE streaming.
             * 
             * @suppress for a code-gen
             */
            @OpenApiIgnore
            public object InvokeWithResponseStream : RequestTypedApi<JsonObject> {
                override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
                override val path: String = "/byok-v2/bedrock/model/{modelId}/invoke-with-response-stream"
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val isSse: Boolean = true
            }

            /**
             * POST /byok-v2/bedrock/model/{modelId}/converse (internal)
             * 
             * AWS Bedrock Converse API - converse with a model with JSON response.
             * 
             * @suppress for a code-gen
             */
            @OpenApiIgnore
            public object Converse : RequestTypedApi<JsonObject> {
                override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
                override val path: String = "/byok-v2/bedrock/model/{modelId}/converse"
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val isSse: Boolean = false
            }

            /**
             * POST /byok-v2/bedrock/model/{modelId}/converse-stream (internal)
             * 
             * AWS Bedrock ConverseStream API - converse with a model with SSE streaming.
             * 
             * @suppress for a code-gen
             */
            @OpenApiIgnore
            public object ConverseStream : RequestTypedApi<JsonObject> {
                override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
                override val path: String = "/byok-v2/bedrock/model/{modelId}/converse-stream"
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val isSse: Boolean = true
            }
        }

        /**
         * Holds the placeholder name "modelId", which must match the {modelId} segment in every
         * Bedrock path.
         */
        public companion object {
            private const val PATH_PARAM_MODEL: String = "modelId"
        }
    }

    public class XaiAPI {
        /**
         * POST /llm/xai/v1/responses
         *
         * Internal-only routing endpoint. Do not expose in public API documentation.
         *
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object ResponsesV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "llm/xai/v1/responses"
            override val httpMethod: HttpMethod = HttpMethod.Post
            /**
             * The xAI responses endpoints are all marked SSE, so a streamed reply can be handled
             * on the routed, direct and BYOK paths alike.
             */
            override val isSse: Boolean = true
        }

        /**
         * POST /xai/v1/responses
         *
         * Internal-only routing endpoint. Do not expose in public API documentation.
         *
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object LLMResponsesV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            override val path: String = "xai/v1/responses"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true
        }

        /**
         * POST /byok-v2/xai/v1/responses (internal)
         *
         * Internal-only BYOK routing endpoint. Do not expose in public API documentation.
         *
         * @suppress for a code-gen
         */
        @OpenApiIgnore
        public object LLMResponsesBYOK : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = TypeInfo(typeOf<JsonObject>(), JsonObject::class)
            /**
             * BYOK variant of the xAI responses endpoint, addressed only by its "byok-v2" prefix.
             */
            override val path: String = "byok-v2/xai/v1/responses"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true
        }
    }

    public object Embedding {
        /**
         * @suppress for code-gen
         */
        @OpenApiClientIgnore
        @Deprecated("In favor of V2")
        public object V1 : TypedApi<EmbeddingModels.V1.Request, EmbeddingModels.V1.Response> {
            override val requestType: TypeInfo<EmbeddingModels.V1.Request> =
                TypeInfo(typeOf<EmbeddingModels.V1.Request>(), EmbeddingModels.V1.Request::class)
            override val responseType: TypeInfo<EmbeddingModels.V1.Response> =
                TypeInfo(typeOf<EmbeddingModels.V1.Response>(), EmbeddingModels.V1.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Post
            /**
             * This is a plain request-response endpoint. No isSse override is given, so it takes
             * whatever default TypedApi has.
             */
            override val path: String = "/llm/embedding"
        }

        /**
         * @suppress for code-gen
         */
        @OpenApiClientIgnore
        public object V2 : TypedApi<EmbeddingModels.V2.Request, EmbeddingModels.V2.Response> {
            override val requestType: TypeInfo<EmbeddingModels.V2.Request> =
                TypeInfo(typeOf<EmbeddingModels.V2.Request>(), EmbeddingModels.V2.Request::class)
            override val responseType: TypeInfo<EmbeddingModels.V2.Response> =
                TypeInfo(typeOf<EmbeddingModels.V2.Response>(), EmbeddingModels.V2.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val path: String = "/llm/embedding/v2"
        }

        /**
         * V9 carries no OpenApiClientIgnore annotation, unlike V1 and V2, so it is left open to
         * client generation.
         */
        public object V9 : TypedApi<EmbeddingModels.V9.Request, EmbeddingModels.V9.Response> {
            override val requestType: TypeInfo<EmbeddingModels.V9.Request> =
                TypeInfo(typeOf<EmbeddingModels.V9.Request>(), EmbeddingModels.V9.Request::class)
            override val responseType: TypeInfo<EmbeddingModels.V9.Response> =
                TypeInfo(typeOf<EmbeddingModels.V9.Response>(), EmbeddingModels.V9.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val path: String = "/llm/embedding/v9"
        }
    }

    public object Profiles {
        /**
         * @suppress for code-gen
         */
        @Deprecated("In favor of V2")
        @OpenApiClientIgnore
        public object V1 : UnitTypedApi<ProfilesModels.V1.Response> {
            override val responseType: TypeInfo<ProfilesModels.V1.Response> =
                TypeInfo(typeOf<ProfilesModels.V1.Response>(), ProfilesModels.V1.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles"
        }

        /**
         * @suppress for code-gen
         */
        @Deprecated("In favor of V3")
        @OpenApiClientIgnore
        public object V2 : UnitTypedApi<ProfilesModels.V2.Response> {
            override val responseType: TypeInfo<ProfilesModels.V2.Response> =
                TypeInfo(typeOf<ProfilesModels.V2.Response>(), ProfilesModels.V2.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v2"
        }

        /**
         * @suppress for code-gen
         */
        @OpenApiClientIgnore
        public object V3 : UnitTypedApi<ProfilesModels.V3.Response> {
            override val responseType: TypeInfo<ProfilesModels.V3.Response> =
                TypeInfo(typeOf<ProfilesModels.V3.Response>(), ProfilesModels.V3.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v3"
        }

        /**
         * @suppress for code-gen
         */
        @OpenApiClientIgnore
        public object V4 : UnitTypedApi<ProfilesModels.V4.Response> {
            override val responseType: TypeInfo<ProfilesModels.V4.Response> =
                TypeInfo(typeOf<ProfilesModels.V4.Response>(), ProfilesModels.V4.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v4"
        }

        /**
         * @suppress for code-gen
         */
        @OpenApiClientIgnore
        public object V5 : UnitTypedApi<ProfilesModels.V5.Response> {
            override val responseType: TypeInfo<ProfilesModels.V5.Response> =
                TypeInfo(typeOf<ProfilesModels.V5.Response>(), ProfilesModels.V5.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v5"
        }

        /**
         * @suppress for code-gen
         */
        @OpenApiClientIgnore
        public object V6 : UnitTypedApi<ProfilesModels.V6.Response> {
            override val responseType: TypeInfo<ProfilesModels.V6.Response> =
                TypeInfo(typeOf<ProfilesModels.V6.Response>(), ProfilesModels.V6.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v6"
        }

        /**
         * @suppress for code-gen
         */
        @OpenApiClientIgnore
        public object V7 : UnitTypedApi<ProfilesModels.V7.Response> {
            override val responseType: TypeInfo<ProfilesModels.V7.Response> =
                TypeInfo(typeOf<ProfilesModels.V7.Response>(), ProfilesModels.V7.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v7"
        }

        /**
         * @suppress for code-gen
         */
        @OpenApiClientIgnore
        public object V8 : UnitTypedApi<ProfilesModels.V8.Response> {
            override val responseType: TypeInfo<ProfilesModels.V8.Response> =
                TypeInfo(typeOf<ProfilesModels.V8.Response>(), ProfilesModels.V8.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v8"
        }

        /**
         * V9 is the only profiles version without OpenApiClientIgnore, so it stays visible to
         * client generation.
         */
        public object V9 : UnitTypedApi<ProfilesModels.V9.Response> {
            override val responseType: TypeInfo<ProfilesModels.V9.Response> =
                TypeInfo(typeOf<ProfilesModels.V9.Response>(), ProfilesModels.V9.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v9"
        }
    }

    public object Credits {
        /**
         * Credits takes a typed request and response over POST and is not an SSE endpoint.
         */
        public object V1 : TypedApi<CreditsModels.V1.Request, CreditsModels.V1.Response> {
            override val requestType: TypeInfo<CreditsModels.V1.Request> =
                TypeInfo(typeOf<CreditsModels.V1.Request>(), CreditsModels.V1.Request::class)
            override val responseType: TypeInfo<CreditsModels.V1.Response> =
                TypeInfo(typeOf<CreditsModels.V1.Response>(), CreditsModels.V1.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val path: String = "/llm/credits/v1"
        }
    }
}
