/*
 * Builds an HCL completion-context strategy from the other HCL files in the caret file's
 * directory. Its path collector runs a non-recursive plain-text search of that directory once for
 * "variable" and once for "locals". It merges the two result lists and drops duplicates, the caret
 * file and any file not detected as HCL. Each remaining path is emitted as a ContextPath tagged
 * with the strategy name. legacyPathStrategy then pairs this collector with
 * HclVariablesAndLocalsExtractor and the limits passed in.
 */
package ai.grazie.code.features.hcl.completion

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyPathStrategy
import ai.grazie.code.features.hcl.completion.providers.HclVariablesProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider.distinctPaths
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlin.time.Duration
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.toList

/**
 * Only the caret-file length limit is configurable here; it goes unchanged to legacyPathStrategy,
 * and its default is 65,536 (64 × 1024).
 */
data class HclDirectoryVariablesAndLocalsStrategyConfiguration(
    val currentFileLengthLimit: Int = 65_536,
)

/**
 * The other HCL files of the caret file's directory that hold `variable` or `locals` text (found by
 * [textSearchProvider], not recursively) give one context each: their variable and locals blocks.
 */
fun <Path : Any, Document> LanguageProvider<Path>.legacyHclDirectoryVariablesAndLocalsStrategy(
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    variablesProvider: HclVariablesProvider<Path>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: HclDirectoryVariablesAndLocalsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> {
    /**
     * The same string names the strategy and tags every emitted ContextPath, so changing it
     * changes both.
     */
    val name = "HclDirectoryVariablesAndLocals"
    /**
     * Keeps the receiver under a name because inside the object expression below `this` is the
     * PathCollector.
     */
    val languageProvider = this
    val pathCollector = object : PathCollector<Path> {
        // The caret offset plays no part: the paths depend only on the origin's directory.
        override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
            // A path with no parent directory yields no paths and no search is run.
            val directory = fs.parent(origin) ?: return
            // Each word's search is collected in full by toList before the next starts. A file
            // holding both words is found twice, and distinct keeps its first place, so it is
            // emitted once.
            listOf("variable", "locals")
                .flatMap { textSearchProvider.searchIn(directory, it, recursive = false).distinctPaths().toList() }
                .distinct()
                .filter { it != origin && languageProvider.language(it) == Language.HCL }
                .forEach { emit(ContextPath(it, name)) }
        }
    }
    return legacyPathStrategy(
        name = name,
        description = "Variable and locals blocks of the other HCL files in the current file's directory",
        pathCollector = pathCollector,
        extractor = HclVariablesAndLocalsExtractor(documentProvider, variablesProvider),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        currentFileLengthLimit = configuration.currentFileLengthLimit,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
    )
}
