/*
 * Maps an API object to the group object that declares it, by matching qualified class names.
 */
package ai.grazie.indexing.server.api

import ai.grazie.model.cloud.API

fun resolveEmbArkAPISet(api: API): Any {
    val apiClassName = checkNotNull(api::class.qualifiedName) { "API $api class qualifiedName is null" }
    return when {
        // A nested endpoint's qualified name contains its group's, so AdminAPI.GetReposUsage
        // resolves to AdminAPI.
        apiClassName.contains(IndexingAPI::class.qualifiedName!!) -> IndexingAPI
        apiClassName.contains(IndexJobAPI::class.qualifiedName!!) -> IndexJobAPI
        apiClassName.contains(SearchAPI::class.qualifiedName!!) -> SearchAPI
        apiClassName.contains(AdminAPI::class.qualifiedName!!) -> AdminAPI
        else -> error("Unknown EmbArk API: $api")
    }
}
