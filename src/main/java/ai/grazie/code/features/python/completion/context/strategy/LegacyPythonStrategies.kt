/*
 * Builds the two legacy Python context strategies that feed completion from the modules and
 * packages the caret file imports: one supplies whole files, the other only their declarations.
 * Both public builders delegate to importedModulesStrategy and differ only in name, description,
 * extractor and concurrency. A PathCollector there takes the file's imports from the imports
 * provider and resolves each through a PythonImportsResolver built with the configured file size
 * limit and search timeout. It keeps Python paths and tags them with the strategy name;
 * legacyPathStrategy then extracts context from them under the current-file length limit,
 * pre-score limit and soft timeout.
 */
package ai.grazie.code.features.python.completion.context.strategy

import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyPathStrategy
import ai.grazie.code.features.common.completion.distinct
import ai.grazie.code.features.python.completion.context.PythonImportsResolver
import ai.grazie.code.features.python.completion.context.extractor.PythonDeclarationsContextExtractor
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlin.time.Duration
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.DEFAULT_CONCURRENCY
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.map

/** [concurrency]: imports resolved at once (0 or less: the coroutines default). */
data class PythonImportedModulesAndPackagesStrategyConfiguration(
    val searchEverywhereTimeout: Duration,
    val concurrency: Int = -1,
    val fileSizeLimit: Long = 1024 * 100,
    val currentFileLengthLimit: Int = 65_536,
)

/**
 * Unlike the whole-file configuration, this one has no concurrency field: the declarations builder
 * always passes -1, so imports resolve at the coroutines default concurrency. fileSizeLimit
 * defaults to 1024 * 100 = 102400, and currentFileLengthLimit to 65536.
 */
data class PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration(
    val searchEverywhereTimeout: Duration,
    val declarationOptions: PythonDeclarationsProvider.DeclarationOptions = PythonDeclarationsProvider.DeclarationOptions(),
    val fileSizeLimit: Long = 1024 * 100,
    val currentFileLengthLimit: Int = 65_536,
)

/** The whole files of the modules and packages the caret file imports. */
fun <Path : Any, Document> legacyPythonImportedModulesAndPackagesStrategy(
    languageProvider: LanguageProvider<Path>,
    fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearchProvider: FileSearchProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: PythonImportedModulesAndPackagesStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = importedModulesStrategy(
    name = "PythonImportedModulesAndPackages",
    description = "Files of the modules and packages imported by the current file",
    resolver = PythonImportsResolver(
        fileSystemProvider, workspaceProvider, fileSearchProvider, searchCache,
        PythonImportsResolver.Configuration(configuration.fileSizeLimit, configuration.searchEverywhereTimeout),
    ),
    languageProvider = languageProvider,
    importsProvider = importsProvider,
    concurrency = configuration.concurrency,
    extractor = FullFileExtractor(documentProvider),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    currentFileLengthLimit = configuration.currentFileLengthLimit,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/** The declarations (bodies left out) of the modules and packages the caret file imports. */
fun <Path : Any, Document> legacyPythonImportedModulesAndPackagesDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearchProvider: FileSearchProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    declarationsProvider: PythonDeclarationsProvider<Path>,
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = importedModulesStrategy(
    name = "PythonImportedModulesAndPackagesDeclarations",
    description = "Declarations of the modules and packages imported by the current file",
    resolver = PythonImportsResolver(
        fileSystemProvider, workspaceProvider, fileSearchProvider, searchCache,
        PythonImportsResolver.Configuration(configuration.fileSizeLimit, configuration.searchEverywhereTimeout),
    ),
    languageProvider = languageProvider,
    importsProvider = importsProvider,
    concurrency = -1,
    extractor = PythonDeclarationsContextExtractor(declarationsProvider, configuration.declarationOptions),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    currentFileLengthLimit = configuration.currentFileLengthLimit,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/**
 * Shared body of both builders; flatMapMerge is marked experimental in kotlinx.coroutines, which
 * is why the opt-in is needed.
 */
@OptIn(ExperimentalCoroutinesApi::class)
private fun <Path> importedModulesStrategy(
    name: String,
    description: String,
    resolver: PythonImportsResolver<Path>,
    languageProvider: LanguageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    concurrency: Int,
    extractor: FromPathContextExtractor<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    currentFileLengthLimit: Int,
    preScoreLimit: Int,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    // The collector holds no state of its own, so each emitPaths call depends only on origin and
    // the captured providers.
    val pathCollector = object : PathCollector<Path> {
        override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
            // A file the imports provider does not handle yields no paths rather than an error.
            if (!importsProvider.isApplicable(origin)) return
            // Imports resolve concurrently, so paths arrive in completion order, not import order.
            // A concurrency of 0 or below falls back to DEFAULT_CONCURRENCY: -1 gives the default,
            // while 4 runs four resolutions at once. The language filter drops resolved files that
            // are not Python, since the resolver accepts a module file with any extension. The
            // path stream then goes through distinct before each path is wrapped with the strategy
            // name.
            emitAll(
                importsProvider.collectImports(origin)
                    .flatMapMerge(concurrency.takeIf { it > 0 } ?: DEFAULT_CONCURRENCY) { resolver.resolve(origin, it) }
                    .map { it.path }
                    .filter { languageProvider.language(it) == Language.python }
                    .distinct()
                    .map { ContextPath(it, name) },
            )
        }
    }
    // Every remaining limit passes straight to legacyPathStrategy; this builder itself applies
    // only the applicability check and the language filter.
    return legacyPathStrategy(name, description, pathCollector, extractor, workspaceProvider, documentProvider, currentFileLengthLimit, preScoreLimit, softTimeout)
}
