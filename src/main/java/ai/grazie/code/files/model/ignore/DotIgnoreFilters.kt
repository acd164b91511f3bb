/*
 * Builds a DotIgnoreFilter from the ignore-config files found under a set of roots, with all
 * file-system work on Dispatchers.IO. The top-level variant checks only each root's direct
 * children. The other two variants scan the flow from traverseAllFilesUnder for each root. Every
 * variant keeps paths whose name is in configFilenames and that are files, and returns an empty
 * filter when there are no roots or no names.
 */
package ai.grazie.code.files.model.ignore

import ai.grazie.code.files.model.isFile
import ai.grazie.code.files.model.traverseAllFilesUnder
import ai.solromex.rag.base.files.FileSystemProvider
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.toSet
import kotlinx.coroutines.withContext

suspend fun createTopLevelDotIgnoreFilter(
    roots: Set<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    configFilenames: Set<String> = DotIgnoreFilter.ALL_DOT_IGNORE_FILE_NAMES,
): DotIgnoreFilter<Path> = withContext(Dispatchers.IO) {
    // Skips listing altogether, so the filter is given no config files.
    if (roots.isEmpty() || configFilenames.isEmpty()) {
        return@withContext DotIgnoreFilter(fs, emptySet())
    }

    // Only the direct children of each root are checked
    val configFilePaths = roots
        .flatMap { fs.list(it) }
        .filter { fs.name(it) in configFilenames && fs.isFile(it) }
        .toSet()

    return@withContext DotIgnoreFilter(fs, configFilePaths)
}

suspend fun createJvmDotIgnoreFilter(
    roots: Set<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    configFilenames: Set<String> = DotIgnoreFilter.ALL_DOT_IGNORE_FILE_NAMES,
): DotIgnoreFilter<Path> = withContext(Dispatchers.IO) {
    if (roots.isEmpty() || configFilenames.isEmpty()) {
        return@withContext DotIgnoreFilter(fs, emptySet())
    }

    // flatMapConcat walks the roots one after another; toSet removes any path reached from two
    // overlapping roots.
    val configFilePaths = roots.asFlow()
        .flatMapConcat { defaultTraversingFlow(it, fs) }
        .filter { fs.name(it) in configFilenames && fs.isFile(it) }
        .toSet()

    return@withContext DotIgnoreFilter(fs, configFilePaths)
}

/**
 * The type parameter named Path hides java.nio.file.Path, so this works with any path type the
 * provider uses.
 */
suspend fun <Path> createGenericDotIgnoreFilter(
    roots: Set<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    configFilenames: Set<String> = DotIgnoreFilter.ALL_DOT_IGNORE_FILE_NAMES,
): DotIgnoreFilter<Path> = withContext(Dispatchers.IO) {
    if (roots.isEmpty() || configFilenames.isEmpty()) {
        return@withContext DotIgnoreFilter(fs, emptySet())
    }

    val configFilePaths = roots.asFlow()
        .flatMapConcat { defaultTraversingFlow(it, fs) }
        .filter { fs.name(it) in configFilenames && fs.isFile(it) }
        .toSet()

    return@withContext DotIgnoreFilter(fs, configFilePaths)
}

/**
 * Wraps the single root in a set so each root gets its own flow.
 */
private suspend inline fun <Path> defaultTraversingFlow(
    root: Path,
    fs: FileSystemProvider.ReadOnly<Path>,
): Flow<Path> = traverseAllFilesUnder(setOf(root), fs)
