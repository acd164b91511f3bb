/*
 * Defines the closed set of cluster types, None and DirLevelBased, each carrying the string name
 * that ClusterTypeSerializer matches when reading the string form.
 */
package ai.grazie.code.indexing.model.cluster

import ai.grazie.utils.multiplatform.SafeJsExport

import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging

import kotlinx.serialization.Serializable

/**
 * The private constructor limits subclasses to the nested objects, so when expressions over
 * ClusterType need no else branch.
 */
@Serializable(with = ClusterTypeSerializer::class)
@SafeJsExport
public sealed class ClusterType private constructor(val name: String = "") {
    public object None: ClusterType("none")

    public object DirLevelBased: ClusterType("dir-level-based")

    public companion object {
        /**
         * @suppress
         */
        val logger: KLogger

        /**
         * The serializer uses this shared logger to warn about unrecognized input.
         */
        init {
            logger = KotlinLogging.logger("ai.grazie.code.indexing.model.cluster.ClusterType")
        }
    }
}
