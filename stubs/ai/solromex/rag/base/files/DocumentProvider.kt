// Stands in for the outside agent framework's document API (text of a path, edits by line/column range).
package ai.solromex.rag.base.files

interface DocumentProvider<Path, Document> {
    suspend fun document(path: Path): Document?
    suspend fun text(document: Document): CharSequence

    interface Edit<Path, Document> {
        suspend fun setText(document: Document, text: String, range: DocumentRange?)
    }

    /** 0-based line and column. */
    data class Position(val line: Int, val column: Int) : Comparable<Position> {
        override fun compareTo(other: Position): Int = compareValuesBy(this, other, { it.line }, { it.column })
    }

    data class DocumentRange(val start: Position, val end: Position)
}
