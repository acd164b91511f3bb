package ai.grazie.code.indexing.model

/** What a production index covers. */
enum class IndexScope { FILENAMES, SYMBOL_NAMES, CODE_BLOCKS }
