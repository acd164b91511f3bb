/*
 * Maps each index scope to the item types its index holds: filenames to files, symbol names to
 * classes, methods and properties, and code blocks to chunks.
 */
package ai.grazie.code.indexing.model

public fun IndexScope.getIndexTypes(): Set<IndexItemType> = when (this) {
    IndexScope.FILENAMES -> setOf(IndexItemType.FILES)
    IndexScope.SYMBOL_NAMES -> setOf(IndexItemType.CLASSES, IndexItemType.METHODS, IndexItemType.PROPERTIES)
    IndexScope.CODE_BLOCKS -> setOf(IndexItemType.CHUNKS)
}

/** The kinds of items an index holds. */
enum class IndexItemType { FILES, CLASSES, METHODS, PROPERTIES, CHUNKS }
