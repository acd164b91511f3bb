package ai.jetbrains.code.prompt.concepts.file.prompt

import ai.solromex.prompt.markdown.MarkdownContentBuilder
import ai.solromex.prompt.xml.XmlContentBuilder
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.model.FileSystemEntry

/** A file or directory as an element: `<file path=".." size=".."/>` or `<directory path=".."/>`. */
fun XmlContentBuilder.entry(entry: FileSystemEntry) =
    tag(kind(entry), listOfNotNull("path" to entry.path, entry.size?.let { "size" to it.toString() }).toMap())

/** A file or directory as a line: its path in code style, its kind and, for a file, its size. */
fun MarkdownContentBuilder.entry(entry: FileSystemEntry) =
    +listOfNotNull("`${entry.path}`", kind(entry), entry.size?.let { "$it bytes" }).joinToString(" ")

/**
 * Any entry type other than Directory, not only a regular file, is shown as "file". A null size is
 * left out of both forms.
 */
private fun kind(entry: FileSystemEntry) = if (entry.type == FileMetadata.FileType.Directory) "directory" else "file"
