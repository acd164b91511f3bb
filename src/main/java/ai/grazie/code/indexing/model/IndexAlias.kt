/*
 * Identifies an index by a string id. The companion maps ids back to the three production aliases
 * and supplies the logger the serializer warns through.
 */
package ai.grazie.code.indexing.model

import ai.grazie.utils.multiplatform.SafeJsExport

import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging

import kotlinx.serialization.Serializable

@Serializable(with = IndexAliasSerializer::class)
@SafeJsExport
sealed interface IndexAlias {
    companion object {
        val logger: KLogger = KotlinLogging.logger("ai.grazie.code.indexing.model.IndexAlias")

        /**
         * Matches the id exactly and case-sensitively against each production id, and returns null
         * rather than a default for anything else.
         */
        fun fromId(id: String): IndexAlias? =
            when (id) {
                ProductionIndices.CodeBlocks.id -> ProductionIndices.CodeBlocks
                ProductionIndices.Symbols.id -> ProductionIndices.Symbols
                ProductionIndices.Files.id -> ProductionIndices.Files
                else -> null
            }

        /**
         * The getter builds a fresh list on each access, in the same order that fromId checks.
         */
        val knownIds: List<String>
            get() =
                listOf(
                    ProductionIndices.CodeBlocks.id,
                    ProductionIndices.Symbols.id,
                    ProductionIndices.Files.id,
                )
    }


    val id: String

    val description: String get() = id
}
