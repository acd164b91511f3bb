/*
 * Builds the Java completion-context strategies. Each one is a legacyPathStrategy that pairs a
 * path collector with an extractor, the shared caret-file length limit, the pre-score limit and
 * the soft timeout. Two private helpers make the collectors. packageFiles lists Java files near
 * the caret file through JavaAiCompletionUtils.collectNearbyFiles, optionally walking the
 * directory hierarchy. importedFiles lists the files declaring the caret file's imports, bounded
 * by a search limit and timeout. The distance strategy sends whole files through
 * FullFileExtractor. The other strategies send declaration texts from PsiJavaDeclarationsProvider
 * and chain collectors with JoinedPathCollector.
 */
package ai.grazie.code.features.java.completion.context.strategy

import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyPathStrategy
import ai.grazie.code.features.common.completion.takeUntilTimeout
import ai.grazie.code.features.java.completion.context.JavaAiCompletionUtils
import ai.grazie.code.features.java.completion.context.providers.PsiJavaDeclarationsProvider
import ai.grazie.code.features.jvm.completion.context.CURRENT_FILE_LENGTH_LIMIT
import ai.grazie.code.features.jvm.completion.context.DeclarationsExtractor
import ai.grazie.code.features.jvm.completion.context.FlowPathCollector
import ai.grazie.code.features.jvm.completion.context.IOU_FILES_LIMIT
import ai.grazie.code.features.jvm.completion.context.IouPathCollector
import ai.grazie.code.features.jvm.completion.context.JoinedPathCollector
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take

/**
 * Has no properties; legacyJavaPackageDistanceStrategy takes an instance as its strategyConfig
 * parameter, and its behaviour is set by the other parameters.
 */
class JavaPackageDistanceStrategyConfiguration

/**
 * Has no properties; legacyJavaPackageDeclarationsStrategy takes an instance as its strategyConfig
 * parameter, in the same way as the distance configuration above.
 */
class JavaPackageDeclarationsStrategyConfiguration

/** The imports are resolved in at most [searchEverywhereLimit] package directories each, within [searchEverywhereTimeout]. */
data class JavaImportedDeclarationsStrategyConfiguration(val searchEverywhereLimit: Int, val searchEverywhereTimeout: Duration)

/** As [JavaImportedDeclarationsStrategyConfiguration]. */
data class JavaPackageAndImportedDeclarationsStrategyConfiguration(val searchEverywhereLimit: Int, val searchEverywhereTimeout: Duration)

/** As [JavaImportedDeclarationsStrategyConfiguration]; the same limit and timeout bound the files compared by token overlap. */
data class JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration(val searchEverywhereLimit: Int, val searchEverywhereTimeout: Duration)

/**
 * This one instance is passed to the DeclarationsExtractor of all four declaration strategies
 * below. Their contexts therefore share the type id "java-declarations" and the label
 * "Declarations". The package-distance strategy does not use it, because FullFileExtractor builds
 * its own contexts.
 */
private val declarationsContextType = ContextType("java-declarations", "Declarations")

/** The Java files of the caret file's package directories; with [walkDirsHierarchy], then those of the directories around them, nearest first. */
private fun <Path : Any> packageFiles(
    walkDirsHierarchy: Boolean,
    languageProvider: LanguageProvider<Path>,
    fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearchProvider: FileSearchProvider<Path>,
    javaPackageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
): suspend (Path) -> Flow<Path> = { origin ->
    JavaAiCompletionUtils.collectNearbyFiles(
        origin, walkDirsHierarchy, fileSystemProvider, textSearchProvider, workspaceProvider, fileSearchProvider, javaPackageProvider, packageCache,
    ).filter { languageProvider.language(it) == Language.java }
}

/** The files declaring what the caret file imports. */
private fun <Path : Any> importedFiles(
    languageProvider: LanguageProvider<Path>,
    fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    fileSearchProvider: FileSearchProvider<Path>,
    javaPackageProvider: PackageProvider<Path>,
    javaImportProvider: ImportsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
): FlowPathCollector<Path> = FlowPathCollector("imports") { origin ->
    JavaAiCompletionUtils.collectImportedFiles(
        languageProvider, origin, null, fileSystemProvider, textSearchProviderPlain, textSearchProviderRegex, fileSearchProvider,
        javaPackageProvider, javaImportProvider, searchEverywhereLimit, searchEverywhereTimeout, packageCache,
    )
}

/** Whole files: those of the caret file's package first, then those of the directories around, nearest first. */
fun <Path : Any> legacyJavaPackageDistanceStrategy(
    languageProvider: LanguageProvider<Path>,
    fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, *>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearchProvider: FileSearchProvider<Path>,
    javaPackageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    @Suppress("UNUSED_PARAMETER") strategyConfig: JavaPackageDistanceStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = legacyPathStrategy(
    name = "JavaPackageDistance",
    description = "Whole Java files of the caret file's package, then of the directories around it, nearest first",
    pathCollector = FlowPathCollector(
        "package-distance",
        packageFiles(true, languageProvider, fileSystemProvider, textSearchProvider, workspaceProvider, fileSearchProvider, javaPackageProvider, packageCache),
    ),
    extractor = FullFileExtractor(documentProvider),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    currentFileLengthLimit = CURRENT_FILE_LENGTH_LIMIT,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/** The declarations of the other Java files of the caret file's package. */
fun <Path : Any> legacyJavaPackageDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearchProvider: FileSearchProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    javaDeclarationsProvider: PsiJavaDeclarationsProvider<Path, *>,
    javaPackageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    @Suppress("UNUSED_PARAMETER") strategyConfig: JavaPackageDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = legacyPathStrategy(
    name = "JavaPackageDeclarations",
    description = "Declarations of the Java files of the caret file's package",
    pathCollector = FlowPathCollector(
        "package",
        packageFiles(false, languageProvider, fileSystemProvider, textSearchProvider, workspaceProvider, fileSearchProvider, javaPackageProvider, packageCache),
    ),
    extractor = DeclarationsExtractor(documentProvider, declarationsContextType, javaDeclarationsProvider::collectDeclarations),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    currentFileLengthLimit = CURRENT_FILE_LENGTH_LIMIT,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/** The declarations of the files that declare what the caret file imports. */
fun <Path : Any> legacyJavaImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    fileSearchProvider: FileSearchProvider<Path>,
    javaDeclarationsProvider: PsiJavaDeclarationsProvider<Path, *>,
    javaPackageProvider: PackageProvider<Path>,
    javaImportProvider: ImportsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    strategyConfig: JavaImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = legacyPathStrategy(
    name = "JavaImportedDeclarations",
    description = "Declarations of the files the caret file imports",
    pathCollector = importedFiles(
        languageProvider, fileSystemProvider, textSearchProviderPlain, textSearchProviderRegex, fileSearchProvider, javaPackageProvider,
        javaImportProvider, packageCache, strategyConfig.searchEverywhereLimit, strategyConfig.searchEverywhereTimeout,
    ),
    extractor = DeclarationsExtractor(documentProvider, declarationsContextType, javaDeclarationsProvider::collectDeclarations),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    currentFileLengthLimit = CURRENT_FILE_LENGTH_LIMIT,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/** The declarations of the caret file's package, then those of the files it imports. */
fun <Path : Any> legacyJavaPackageAndImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, *>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearchProvider: FileSearchProvider<Path>,
    javaDeclarationsProvider: PsiJavaDeclarationsProvider<Path, *>,
    javaPackageProvider: PackageProvider<Path>,
    javaImportProvider: ImportsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    strategyConfig: JavaPackageAndImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = legacyPathStrategy(
    name = "JavaPackageAndImportedDeclarations",
    description = "Declarations of the caret file's package, then of the files it imports",
    pathCollector = JoinedPathCollector(
        FlowPathCollector(
            "package",
            packageFiles(false, languageProvider, fileSystemProvider, textSearchProviderPlain, workspaceProvider, fileSearchProvider, javaPackageProvider, packageCache),
        ),
        importedFiles(
            languageProvider, fileSystemProvider, textSearchProviderPlain, textSearchProviderRegex, fileSearchProvider, javaPackageProvider,
            javaImportProvider, packageCache, strategyConfig.searchEverywhereLimit, strategyConfig.searchEverywhereTimeout,
        ),
    ),
    extractor = DeclarationsExtractor(documentProvider, declarationsContextType, javaDeclarationsProvider::collectDeclarations),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    currentFileLengthLimit = CURRENT_FILE_LENGTH_LIMIT,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/**
 * As [legacyJavaPackageAndImportedDeclarationsStrategy], then, whole, the nearby Java files whose
 * identifiers overlap most with those before the caret.
 */
fun <Path : Any> legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, *>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearchProvider: FileSearchProvider<Path>,
    javaDeclarationsProvider: PsiJavaDeclarationsProvider<Path, *>,
    javaPackageProvider: PackageProvider<Path>,
    javaImportProvider: ImportsProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    strategyConfig: JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> {
    // This collector is built once, with the hierarchy walk on, and is called again for each
    // origin by the IouPathCollector below. Its candidates are capped first by
    // searchEverywhereLimit and then by searchEverywhereTimeout. For example, with a limit of 50
    // files and a timeout of 2 s, the overlap comparison sees at most 50 files, and fewer if the 2
    // s pass first. The package collector in the join is a separate packageFiles instance with the
    // walk off, so it covers only the package directories.
    val nearbyFiles = packageFiles(
        true, languageProvider, fileSystemProvider, textSearchProviderPlain, workspaceProvider, fileSearchProvider, javaPackageProvider, packageCache,
    )
    // The join runs its collectors in this order: package files, then imported files, then the
    // nearby files chosen by identifier overlap with IOU_FILES_LIMIT. All of their paths go
    // through the same DeclarationsExtractor. searchEverywhereLimit and searchEverywhereTimeout
    // bound two things, the import resolution in importedFiles and the overlap candidates above.
    return legacyPathStrategy(
        name = "JavaIouFileAndPackageAndImportedDeclarations",
        description = "Declarations of the caret file's package and of the files it imports, then the nearby Java files " +
            "sharing the most identifiers with the text before the caret",
        pathCollector = JoinedPathCollector(
            FlowPathCollector(
                "package",
                packageFiles(false, languageProvider, fileSystemProvider, textSearchProviderPlain, workspaceProvider, fileSearchProvider, javaPackageProvider, packageCache),
            ),
            importedFiles(
                languageProvider, fileSystemProvider, textSearchProviderPlain, textSearchProviderRegex, fileSearchProvider, javaPackageProvider,
                javaImportProvider, packageCache, strategyConfig.searchEverywhereLimit, strategyConfig.searchEverywhereTimeout,
            ),
            IouPathCollector(documentProvider, IOU_FILES_LIMIT) { origin ->
                nearbyFiles(origin)
                    .take(strategyConfig.searchEverywhereLimit)
                    .takeUntilTimeout(strategyConfig.searchEverywhereTimeout)
            },
        ),
        extractor = DeclarationsExtractor(documentProvider, declarationsContextType, javaDeclarationsProvider::collectDeclarations),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        currentFileLengthLimit = CURRENT_FILE_LENGTH_LIMIT,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
    )
}
