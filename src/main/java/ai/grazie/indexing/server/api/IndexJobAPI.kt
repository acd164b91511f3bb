/*
 * Declares the HTTP contract for index-job endpoints. Each nested object implements TypedApi by
 * pairing a request type, a response type, a method and a path, with its own @Serializable request
 * and response classes nested beside it. The objects hold no state and make no calls; whatever
 * code reads these fields does the sending and routing. Every endpoint here uses POST, even the
 * listing one, so parameters travel in the body. All paths sit under /index-job/internal except
 * the one for external repositories.
 */
package ai.grazie.indexing.server.api

import ai.grazie.code.indexing.model.IndexAlias
import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.indexJob.IndexJob
import ai.grazie.code.indexing.model.indexJob.IndexJobOrderBy
import ai.grazie.code.indexing.model.indexJob.IndexJobStatus
import ai.grazie.code.indexing.model.repository.ExternalRepository
import ai.grazie.code.indexing.model.repository.RepositoryExtended
import ai.grazie.code.indexing.model.request.IndexDescriptorRequest
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.model.cloud.TypeInfo
import ai.grazie.model.cloud.TypedApi
import ai.grazie.model.cloud.paging.IterablePage
import ai.grazie.model.cloud.paging.IterableWithNext
import kotlinx.serialization.Serializable

object IndexJobAPI {
    object ScheduleIndexJob : TypedApi<ScheduleIndexJob.Request, Unit> {
        override val requestType: TypeInfo<Request> = typeInfo()
        override val responseType: TypeInfo<Unit> = typeInfo()
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/internal/schedule"

        /**
         * descriptor overrides the property required by IndexDescriptorRequest, so code typed
         * against that interface can read it from this request. The three trailing fields default
         * to null, so callers may leave them out.
         */
        @Serializable
        data class Request(
            val repository: RepositoryExtended,
            override val descriptor: IndexDescriptor,
            val reschedulePeriod: Int? = null,
            val revision: String? = null,
            val storeFiles: Boolean? = null
        ) : IndexDescriptorRequest
    }


    /**
     * Unlike ScheduleIndexJob, this takes an ExternalRepository and an IndexAlias instead of a
     * RepositoryExtended and an IndexDescriptor. Its path also has no internal segment.
     */
    object ScheduleExternalIndexJob : TypedApi<ScheduleExternalIndexJob.Request, Unit> {
        override val requestType: TypeInfo<Request> = typeInfo()
        override val responseType: TypeInfo<Unit> = typeInfo()
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/schedule"

        @Serializable
        data class Request(
            val repository: ExternalRepository,
            val indexAlias: IndexAlias,
            val revision: String? = null,
        )
    }

    object RemoveIndexJob : TypedApi<RemoveIndexJob.Request, Unit> {
        override val requestType: TypeInfo<Request> = typeInfo()
        override val responseType: TypeInfo<Unit> = typeInfo()
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/internal/remove"

        /**
         * ids is a list, so one request can carry several job ids.
         */
        @Serializable
        data class Request(val ids: List<String>)
    }

    object ClaimNextIndexJob : TypedApi<ClaimNextIndexJob.Request, ClaimNextIndexJob.Response> {
        override val requestType: TypeInfo<Request> = typeInfo()
        override val responseType: TypeInfo<Response> = typeInfo()
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/internal/claim-next"

        /**
         * indexVersion is the only input the claim request carries.
         */
        @Serializable
        data class Request(val indexVersion: Int)

        /**
         * job is nullable, so a reply with no job is a valid answer and callers must handle null.
         */
        @Serializable
        data class Response(val job: IndexJob?)
    }

    object KeepAliveIndexJob : TypedApi<KeepAliveIndexJob.Request, Unit> {
        override val requestType: TypeInfo<Request> = typeInfo()
        override val responseType: TypeInfo<Unit> = typeInfo()
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/internal/keep-alive"

        @Serializable
        data class Request(val id: String)
    }

    object CompleteIndexJob : TypedApi<CompleteIndexJob.Request, Unit> {
        override val requestType: TypeInfo<Request> = typeInfo()
        override val responseType: TypeInfo<Unit> = typeInfo()
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/internal/complete"

        /**
         * success is a nullable Boolean with no default, so callers must pass it explicitly. That
         * gives three possible values: true, false or null.
         */
        @Serializable
        data class Request(val id: String, val success: Boolean?)
    }

    object InitializeIndexJob : TypedApi<InitializeIndexJob.Request, Unit> {
        override val requestType: TypeInfo<Request> = typeInfo()
        override val responseType: TypeInfo<Unit> = typeInfo()
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/internal/initialize"

        /**
         * Both id and revision are required and non-null. This differs from the schedule request,
         * where revision is optional.
         */
        @Serializable
        data class Request(val id: String, val revision: String)
    }

    /**
     * Unit on both sides means the request carries no fields and the reply has no content.
     */
    object ResetStaleIndexJobs : TypedApi<Unit, Unit> {
        override val requestType: TypeInfo<Unit> = typeInfo()
        override val responseType: TypeInfo<Unit> = typeInfo()
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/internal/reset-stale"
    }

    object ListIndexJobs: TypedApi<ListIndexJobs.Request, ListIndexJobs.Response> {
        override val requestType: TypeInfo<Request> = typeInfo()
        override val responseType: TypeInfo<Response> = typeInfo()
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/internal/list"

        /**
         * Only pageByJobId is required; the filters default to null. orderBy defaults to ID but is
         * nullable, so a caller can still send an explicit null, which is not the same as leaving
         * it out.
         */
        @Serializable
        data class Request(
            val pageByJobId: IterablePage<String>,
            val searchQuery: String? = null,
            val descriptor: IndexDescriptor? = null,
            val status: IndexJobStatus? = null,
            val orderBy: IndexJobOrderBy? = IndexJobOrderBy.ID
        )

        /**
         * jobs is an IterableWithNext of IndexJob, the type this endpoint returns for a page
         * requested through pageByJobId.
         */
        @Serializable
        data class Response(
            val jobs: IterableWithNext<IndexJob>
        )
    }
}
