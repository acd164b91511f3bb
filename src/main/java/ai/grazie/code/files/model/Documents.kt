package ai.grazie.code.files.model

import ai.solromex.rag.base.files.DocumentProvider

object Documents {
    /**
     * Null when the provider has no document for the path.
     */
    suspend fun <Path, Document> charsByPath(documentProvider: DocumentProvider<Path, Document>, path: Path): CharSequence? =
        documentProvider.document(path)?.let { documentProvider.text(it) }

    suspend fun <Path, Document> textByPath(documentProvider: DocumentProvider<Path, Document>, path: Path): String? =
        charsByPath(documentProvider, path)?.toString()

    /** Offset of the first character of the line holding [offset]. */
    fun getCurrentLineBeginning(text: CharSequence, offset: Int): Int =
        text.lastIndexOf('\n', (offset - 1).coerceAtMost(text.length - 1)) + 1

    /**
     * Offset of the line break ending the line that holds [offset] (the text length on the last line);
     * with [fastForwardNewlines] the offset right after that line break.
     */
    fun getCurrentLineEndExclusive(text: CharSequence, offset: Int, fastForwardNewlines: Boolean): Int {
        // A negative offset searches from the start. For example, in "ab\ncd" offset 1 finds the
        // break at 2, giving 2, or 3 with fastForwardNewlines.
        val lineBreak = text.indexOf('\n', offset.coerceAtLeast(0))
        // No line break at or after offset, so the line runs to the end of the text.
        if (lineBreak < 0) return text.length
        return if (fastForwardNewlines) lineBreak + 1 else lineBreak
    }
}

suspend fun <Path, Document> DocumentProvider<Path, Document>.textByPath(path: Path): String? = Documents.textByPath(this, path)

fun getCurrentLineBeginning(text: CharSequence, offset: Int): Int = Documents.getCurrentLineBeginning(text, offset)

/**
 * Half-open: start is inclusive, endExclusive is not.
 */
data class TextRange(val start: Int, val endExclusive: Int)

/**
 * A whitespace-only range counts as blank. Both bounds must lie within text, or subSequence
 * throws.
 */
fun TextRange.isNotBlank(text: CharSequence): Boolean = text.subSequence(start, endExclusive).isNotBlank()

/** The ranges of the lines of [text]; with [includeEol] each range also covers its line break. */
fun lineRanges(text: CharSequence, includeEol: Boolean): Sequence<TextRange> = sequence {
    // "a\nb" gives [0,1) and [2,3). "a\n" gives only [0,1), or [0,2) with includeEol, because no
    // range follows a trailing break. Empty text gives one range [0,0).
    var start = 0
    while (start <= text.length) {
        val lineBreak = text.indexOf('\n', start)
        if (lineBreak < 0) {
            // After the last break, a range only for leftover text, or for the whole text when it
            // is empty.
            if (start < text.length || start == 0) yield(TextRange(start, text.length))
            return@sequence
        }
        yield(TextRange(start, if (includeEol) lineBreak + 1 else lineBreak))
        start = lineBreak + 1
    }
}

/**
 * The JVM name keeps this extension apart from the top-level lineRanges, which has the same
 * parameters on the JVM.
 */
@JvmName("lineRangesOf")
fun CharSequence.lineRanges(includeEol: Boolean): Sequence<TextRange> = lineRanges(this, includeEol)

/** The 0-based line and column of an offset in [text]. */
fun Int.toPosition(text: CharSequence): DocumentProvider.Position {
    val lineBeginning = getCurrentLineBeginning(text, this)
    return DocumentProvider.Position(text.subSequence(0, lineBeginning).count { it == '\n' }, this - lineBeginning)
}
