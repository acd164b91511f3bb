/*
 * Builds an in-memory index of symbol definitions, mapping each file to its collected symbols and
 * each symbol name to the positions that define it. Files come from a recursive directory walk or
 * from a caller-supplied flow, and both paths go through indexFile. The two concurrent maps are
 * kept in step: re-indexing a file removes its old positions before adding the new ones. Queries
 * read only the name-to-positions map.
 */
package ai.grazie.code.features.resolve

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import ai.grazie.code.insight.model.DefinitionsProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.model.SymbolCollector
import ai.grazie.code.insight.model.SymbolDefinition
import ai.solromex.rag.base.files.FileSystemProvider
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

public open class MutableSymbolIndex<Path>(
    private val symbolCollectors: List<SymbolCollector<Path>>,
    private val fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
    private val languageProvider: LanguageProvider<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val maxFileSize: Long = 10 * 1024 * 1024, // 10 mb
    private val maxDepth: Int = 30,
    private val maxFilesProcessed: Int = 30_000
) : DefinitionsProvider<SourcePosition<Path>> {
    /**
     * Its size counts the files indexed so far, which index compares against maxFilesProcessed.
     */
    protected val forwardIndex: ConcurrentHashMap<Path, List<SymbolDefinition>> =
        ConcurrentHashMap()
    /**
     * Name sets are concurrent key sets, so coroutines can add and remove positions safely, and a
     * name is removed once its set is empty.
     */
    protected val invertedIndex: ConcurrentHashMap<String, MutableSet<SourcePosition<Path>>> =
        ConcurrentHashMap()

    override suspend fun getAllDefinedNames(): Flow<String> = invertedIndex.keys.asFlow()

    override suspend fun getDefinitions(name: String): Flow<SourcePosition<Path>> = invertedIndex[name]?.asFlow() ?: emptyFlow()

    public suspend fun build(directory: Path) {
        index(directory)
    }

    public suspend fun build(files: Flow<Path>) {
        files.collect { path -> indexFile(path) }
    }

    private suspend fun index(path: Path, depth: Int = 0) {
        // The file cap is checked only when entering a directory, so one large directory can push
        // the count past maxFilesProcessed. With depth starting at 0 and maxDepth 30, directories
        // at depth 30 are not visited.
        if (depth >= maxDepth || forwardIndex.size >= maxFilesProcessed) return
        if (!shouldIndex(path)) return
        // A regular file passed to build(directory) is ignored.
        if (!fileSystemProvider.isDirectory(path)) return

        fileSystemProvider.list(path).forEach { child ->
            if (fileSystemProvider.isDirectory(child)) {
                index(child, depth + 1)
            } else if (shouldIndex(child)) {
                indexFile(child)
            }
        }
    }

    protected suspend fun shouldIndex(path: Path): Boolean = !workspaceProvider.isExcluded(path)

    protected suspend fun indexFile(file: Path) {
        if (!fileSystemProvider.isFile(file)) return

        val language = languageProvider.language(file)
        // The first matching collector in list order wins, and it is chosen before the language
        // check.
        val symbolCollector = symbolCollectors.firstOrNull { it.isApplicable(file) } ?: return

        if (language == Language.unknown) return
        // A file of exactly maxFileSize is skipped as well.
        if (fileSystemProvider.size(file) >= maxFileSize) return

        val symbols = symbolCollector.collectSymbols(file)
        // Re-indexing a file replaces its forward entry and drops its old positions from
        // invertedIndex.
        val previousSymbols = forwardIndex.put(file, symbols)
        previousSymbols?.forEach { symbol ->
            val oldPosition = SourcePosition(file, symbol.offset)
            // Returning null removes the name, so getAllDefinedNames never lists a name that has
            // no positions.
            invertedIndex.computeIfPresent(symbol.name) { _, positions ->
                positions.remove(oldPosition)
                if (positions.isEmpty()) null else positions
            }
        }

        symbols.forEach { symbol ->
            val symbolSourcePosition = SourcePosition(file, symbol.offset)
            invertedIndex
                .getOrPut(symbol.name) { ConcurrentHashMap.newKeySet() }
                .add(symbolSourcePosition)
        }
    }
}
