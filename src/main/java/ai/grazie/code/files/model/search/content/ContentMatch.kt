package ai.grazie.code.files.model.search.content

import ai.solromex.rag.base.files.DocumentProvider

/** The ranges of a file's content that matched a query. */
data class ContentMatch<Path>(val path: Path, val ranges: List<DocumentProvider.DocumentRange>)
