package ai.grazie.code.files.model

import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider

/**
 * When metadata is null the comparison is false, so such a path is neither a file nor a directory.
 */
suspend fun <Path> FileSystemProvider.ReadOnly<Path>.isFile(path: Path): Boolean =
    metadata(path)?.type == FileMetadata.FileType.File

suspend fun <Path> FileSystemProvider.ReadOnly<Path>.isDirectory(path: Path): Boolean =
    metadata(path)?.type == FileMetadata.FileType.Directory

/** Names of the path from the top down, e.g. ["a", "b", "c.kt"] for /a/b/c.kt. */
fun <Path> Path.components(fs: FileSystemProvider.ReadOnly<Path>): List<String> =
    generateSequence(this) { fs.parent(it) }.map { fs.name(it) }.filter { it.isNotEmpty() }.toList().asReversed()

/** True when [other] is this path or lies under it. */
fun <Path> Path.contains(other: Path, fs: FileSystemProvider.ReadOnly<Path>): Boolean =
    generateSequence(other) { fs.parent(it) }.any { it == this }
