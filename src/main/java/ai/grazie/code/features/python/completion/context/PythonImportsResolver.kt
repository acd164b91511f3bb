package ai.grazie.code.features.python.completion.context

import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.FileSystemProvider
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Resolves a Python import to the files of the imported modules and packages, each as a position at
 * offset 0: a module gives its file (any extension), a package its directory's files. A relative import starts
 * at the importing file's directory; an absolute one at that directory, at the workspace roots and at
 * the parents of the entries named like its first segment anywhere in the workspace (that search is
 * cached per first segment and stops after [Configuration.searchEverywhereTimeout]). `from m import n`
 * gives module `m.n` when there is one, else module `m`. Files at or above the size limit, excluded
 * files and the importing file itself are left out.
 */
class PythonImportsResolver<Path>(
    val fs: FileSystemProvider.ReadOnly<Path>,
    val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSearchProvider: FileSearchProvider<Path>,
    private val searchCache: SuspendableCache<ImportedQualifiedName, List<Path>>,
    val configuration: Configuration,
) {
    /**
     * searchEverywhereLimit caps the glob results of one search; the strategies never set it, so
     * it stays 20.
     */
    data class Configuration(val fileSizeLimit: Long, val searchEverywhereTimeout: Duration, val searchEverywhereLimit: Int = 20)

    suspend fun resolve(origin: Path, import: ImportedQualifiedName): Flow<SourcePosition<Path>> = flow {
        val dir = fs.parent(origin) ?: return@flow
        val first = import.source.firstOrNull() ?: return@flow
        /**
         * Leading dots: one stays in the importing directory, each further dot goes up one parent.
         * Example: source `..`, `pkg`, `mod` starts at the directory's parent and walks `pkg`,
         * then `mod`. Running out of parents leaves no base, so nothing is emitted.
         */
        val (bases, segments) = if (first.startsWith(".")) {
            listOfNotNull((1 until first.length).fold(dir as Path?) { d, _ -> d?.let(fs::parent) }) to import.source.drop(1)
        } else {
            (listOf(dir) + workspaceProvider.workspaceRoots().toList() + searchEverywhere(first)).distinct() to import.source
        }
        val modules = bases.flatMap { walk(it, segments) }.distinct()
        /**
         * A name is looked up only inside package directories; with no such submodule, `from m
         * import n` falls back to m itself.
         */
        val submodules = import.name?.let { name -> modules.filter { fs.isDirectory(it) }.flatMap { walk(it, listOf(name)) } }.orEmpty()
        val downstream = FileFilter(FileSizeFilter(WorkspaceExclusionFilter(PathFilter(PositionMapper(this), origin), this@PythonImportsResolver), this@PythonImportsResolver), this@PythonImportsResolver)
        for (entry in submodules.ifEmpty { modules }) {
            if (fs.isDirectory(entry)) fs.list(entry).forEach { downstream.emit(it) } else downstream.emit(entry)
        }
    }

    /** The entries reached from [base] by [segments]: directories on the way, a file or directory at the end. */
    private suspend fun walk(base: Path, segments: List<String>): List<Path> =
        segments.foldIndexed(listOf(base)) { index, current, segment ->
            val matches = mutableListOf<Path>()
            val collector = MatchingEntryCollector(FlowCollector { matches += it }, this, segment)
            current.filter { fs.isDirectory(it) }.forEach { d -> fs.list(d).forEach { collector.emit(it) } }
            // Segments before the last must lead to directories; the last may match a file such as
            // `b.py` or a package directory.
            if (index < segments.lastIndex) matches.filter { fs.isDirectory(it) } else matches
        }.takeIf { segments.isNotEmpty() } ?: listOf(base)

    private suspend fun searchEverywhere(first: String): List<Path> {
        // Keyed by the first segment alone, so every import starting with it shares one search.
        val key = ImportedQualifiedName(listOf(first), null)
        return searchCache.getOrPut(key) {
            val found = mutableListOf<Path>()
            // On timeout the entries found so far are still returned.
            withTimeoutOrNull(configuration.searchEverywhereTimeout) {
                fileSearchProvider.searchByGlob("**/{$first,$first.py}", FileSearchProvider.Type.FilesAndDirectories, configuration.searchEverywhereLimit)
                    .collect { found += it }
            }
            // The parents become bases, from which walking the full import reaches the found entry
            // again.
            found.mapNotNull { fs.parent(it) }.distinct()
        }
    }
}
