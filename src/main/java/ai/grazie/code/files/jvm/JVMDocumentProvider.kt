/*
 * Serves local files as documents, with the same Path acting as both location and document handle.
 * Reading turns every line ending into a single newline. The nested Edit object writes text back
 * in one of two ways. With no range, it replaces the whole file. With a range, it reads the file
 * as lines, splices the new text in memory through modifyLines, and writes the lines back.
 */
package ai.grazie.code.files.jvm

import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.DocumentProvider.DocumentRange

import java.nio.file.Path

import kotlin.io.path.exists
import kotlin.io.path.readLines
import kotlin.io.path.readText
import kotlin.io.path.writeLines
import kotlin.io.path.writeText
import kotlin.text.Regex

import org.jetbrains.annotations.VisibleForTesting

object JVMDocumentProvider : DocumentProvider<Path, Path> {
    /**
     * A path that does not exist yields null instead of a document.
     */
    override suspend fun document(path: Path): Path? = if (path.exists()) path else null

    override suspend fun text(document: Path): CharSequence {
        val text = document.readText()
        // CRLF and a lone CR both become LF, so "a\r\nb\rc" reads as "a\nb\nc".
        return Regex("\\r\\n?").replace(text, "\n")
    }

    object Edit : DocumentProvider.Edit<Path, Path> {
        override suspend fun setText(document: Path, text: String, range: DocumentRange?) {
            if (range != null) {
                // Range edits re-read the file as lines, and writeLines ends every written line
                // with the platform line separator.
                val lines = document.readLines()
                val newLines = modifyLines(lines, text, range)
                document.writeLines(newLines)
            } else {
                document.writeText(text)
            }
        }

        @VisibleForTesting
        fun modifyLines(lines: List<String>, newText: String, range: DocumentRange): List<String> {
            // A column may equal its line's length, which addresses the position just past that
            // line's last character.
            require(range.start <= range.end) { "Start position is greater than end position" }
            require(range.start.line in lines.indices) { "Start line ${range.start.line} is out of file lines range" }
            require(range.start.column <= lines[range.start.line].length) {
                "Start column ${range.start.column} is not in line ${range.start.line} range"
            }
            require(range.end.line in lines.indices) { "End line ${range.end.line} is out of file lines range" }
            require(range.end.column <= lines[range.end.line].length) {
                "End column ${range.end.column} is not in line ${range.end.line} range"
            }
            // Example: lines ["abc","def"], range (0,1)-(1,2) and text "X" give start "a" and end
            // "f", so the joined text is "aXf" and the result is ["aXf"].
            val start = lines[range.start.line].substring(0, range.start.column)
            val end = lines[range.end.line].substring(range.end.column)
            val newLines = ArrayList<String>()
            val iterator = lines.listIterator()
            repeat(range.start.line) {
                newLines += iterator.next()
            }
            // The new text may contain newlines, and lineSequence splits the joined text so that
            // each piece becomes its own line.
            newLines += (start + newText + end).lineSequence()
            // The iterator already stands at the start line, so this loop steps past every
            // replaced line up to and including the end line.
            for (i in range.start.line..range.end.line) { //skip old lines
                iterator.next()
            }
            newLines += iterator.asSequence()
            return newLines
        }
    }
}
