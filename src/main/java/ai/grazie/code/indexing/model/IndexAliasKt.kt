/*
 * Converts a production index alias to the matching scope used by the indexing client, one scope
 * per alias.
 */
@file:JvmName("IndexAliasKt")

package ai.grazie.code.indexing.model

fun IndexAlias.toIndexScope(): IndexScope = when (this) {
    ProductionIndices.CodeBlocks -> IndexScope.CODE_BLOCKS
    ProductionIndices.Files -> IndexScope.FILENAMES
    ProductionIndices.Symbols -> IndexScope.SYMBOL_NAMES
} ?: error("Index $id is not supported in indexing client")
