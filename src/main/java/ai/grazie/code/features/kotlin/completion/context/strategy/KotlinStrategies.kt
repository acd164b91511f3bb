/*
 * Builds the Kotlin context strategies, each a legacyPathStrategy made of a path collector and an
 * extractor. Paths come from packageFiles, a function from the caret file to the Kotlin-language
 * files near it, wrapped by FlowPathCollector, and from importedFiles, a
 * KotlinImportedPathCollector. The package-distance strategy gives whole files; the other four
 * pass paths to DeclarationsExtractor, which cuts function bodies except for paths of
 * IouPathCollector's origin. The five configuration classes carry the same two fields, but as
 * distinct types each factory accepts only its own. Every strategy shares
 * CURRENT_FILE_LENGTH_LIMIT and passes preScoreLimit and softTimeout unchanged.
 */
package ai.grazie.code.features.kotlin.completion.context.strategy

import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyPathStrategy
import ai.grazie.code.features.common.completion.takeUntilTimeout
import ai.grazie.code.features.jvm.completion.context.CURRENT_FILE_LENGTH_LIMIT
import ai.grazie.code.features.jvm.completion.context.DeclarationsExtractor
import ai.grazie.code.features.jvm.completion.context.FlowPathCollector
import ai.grazie.code.features.jvm.completion.context.IOU_FILES_LIMIT
import ai.grazie.code.features.jvm.completion.context.IouPathCollector
import ai.grazie.code.features.jvm.completion.context.JoinedPathCollector
import ai.grazie.code.features.kotlin.completion.context.KotlinAiCompletionUtils
import ai.grazie.code.features.kotlin.completion.context.path.KotlinImportedPathCollector
import ai.grazie.code.features.kotlin.completion.context.providers.PsiKotlinDeclarationsProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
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

/** The package directories are looked for in at most [searchEverywhereLimit] places, within [searchEverywhereTimeout]. */
data class KotlinPackageDistanceStrategyConfiguration(val searchEverywhereLimit: Int, val searchEverywhereTimeout: Duration)

/** As [KotlinPackageDistanceStrategyConfiguration]. */
data class KotlinPackageDeclarationsStrategyConfiguration(val searchEverywhereLimit: Int, val searchEverywhereTimeout: Duration)

/** As [KotlinPackageDistanceStrategyConfiguration], for each import. */
data class KotlinImportedDeclarationsStrategyConfiguration(val searchEverywhereLimit: Int, val searchEverywhereTimeout: Duration)

/** As [KotlinPackageDistanceStrategyConfiguration], for the package and each import. */
data class KotlinPackageAndImportedDeclarationsStrategyConfiguration(val searchEverywhereLimit: Int, val searchEverywhereTimeout: Duration)

/** As [KotlinPackageAndImportedDeclarationsStrategyConfiguration]; the same limit and timeout bound the files compared by token overlap. */
data class KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration(val searchEverywhereLimit: Int, val searchEverywhereTimeout: Duration)

/**
 * Shared by the four strategies that use DeclarationsExtractor, so their contexts carry one type
 * whatever collector found the path. IOU paths go through a FullFileExtractor built without this
 * type.
 */
private val declarationsContextType = ContextType("kotlin-declarations", "Declarations")

/**
 * The Kotlin and Java files of the caret file's package directories; with [walkDirsHierarchy], then
 * those of the directories around them, nearest first.
 */
private fun <Path> packageFiles(
    walkDirsHierarchy: Boolean,
    languageProvider: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileProvider: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    inputPackageCache: SuspendableCache<String, List<Path>>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
): suspend (Path) -> Flow<Path> = { origin ->
    KotlinAiCompletionUtils.collectNearbyFiles(
        origin, walkDirsHierarchy, fileSystem, textSearchProvider, workspaceProvider, fileProvider, packageProvider, inputPackageCache,
        searchEverywhereLimit, searchEverywhereTimeout,
    ).filter { languageProvider.language(it) in LanguageSet.Completion.Jet.kotlin }
}

/**
 * Unlike packageFiles, this returns a collector, not a path function, so it goes into
 * pathCollector or JoinedPathCollector without a FlowPathCollector wrapper. The limit and timeout
 * are copied into KotlinImportedPathCollector's own Configuration. It takes no workspace provider,
 * and the origin names of its paths come from that collector rather than from this file.
 */
private fun <Path> importedFiles(
    languageProvider: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    regexTextSearchProvider: TextSearchProvider.Regex<Path>,
    fileProvider: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    inputPackageCache: SuspendableCache<String, List<Path>>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
) = KotlinImportedPathCollector(
    languageProvider, fileSystem, textSearchProvider, regexTextSearchProvider, fileProvider, packageProvider, importsProvider, inputPackageCache,
    KotlinImportedPathCollector.Configuration(searchEverywhereLimit = searchEverywhereLimit, searchEverywhereTimeout = searchEverywhereTimeout),
)

/** Whole files: those of the caret file's package first, then those of the directories around, nearest first. */
fun <Path> legacyKotlinPackageDistanceStrategy(
    languageProvider: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, *>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileProvider: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    inputPackageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: KotlinPackageDistanceStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = legacyPathStrategy(
    name = "KotlinPackageDistance",
    description = "Whole Kotlin and Java files of the caret file's package, then of the directories around it, nearest first",
    pathCollector = FlowPathCollector(
        "package-distance",
        packageFiles(
            true, languageProvider, fileSystem, textSearchProvider, workspaceProvider, fileProvider, packageProvider, inputPackageCache,
            configuration.searchEverywhereLimit, configuration.searchEverywhereTimeout,
        ),
    ),
    extractor = FullFileExtractor(documentProvider),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    currentFileLengthLimit = CURRENT_FILE_LENGTH_LIMIT,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/** The declarations of the other Kotlin and Java files of the caret file's package. */
fun <Path> legacyKotlinPackageDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, *>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileProvider: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    declarationProvider: PsiKotlinDeclarationsProvider<Path, *>,
    inputPackageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: KotlinPackageDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = legacyPathStrategy(
    name = "KotlinPackageDeclarations",
    description = "Declarations of the Kotlin and Java files of the caret file's package",
    pathCollector = FlowPathCollector(
        "package",
        packageFiles(
            false, languageProvider, fileSystem, textSearchProvider, workspaceProvider, fileProvider, packageProvider, inputPackageCache,
            configuration.searchEverywhereLimit, configuration.searchEverywhereTimeout,
        ),
    ),
    extractor = DeclarationsExtractor(documentProvider, declarationsContextType, declarationProvider::collectDeclarations),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    currentFileLengthLimit = CURRENT_FILE_LENGTH_LIMIT,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/** The declarations of the files that declare what the caret file imports. */
fun <Path> legacyKotlinImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, *>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    regexTextSearchProvider: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileProvider: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    declarationProvider: PsiKotlinDeclarationsProvider<Path, *>,
    inputPackageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: KotlinImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = legacyPathStrategy(
    name = "KotlinImportedDeclarations",
    description = "Declarations of the files the caret file imports",
    pathCollector = importedFiles(
        languageProvider, fileSystem, textSearchProvider, regexTextSearchProvider, fileProvider, packageProvider, importsProvider,
        inputPackageCache, configuration.searchEverywhereLimit, configuration.searchEverywhereTimeout,
    ),
    extractor = DeclarationsExtractor(documentProvider, declarationsContextType, declarationProvider::collectDeclarations),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    currentFileLengthLimit = CURRENT_FILE_LENGTH_LIMIT,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/** The declarations of the caret file's package, then those of the files it imports. */
fun <Path> legacyKotlinPackageAndImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, *>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    regexTextSearchProvider: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileProvider: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    declarationProvider: PsiKotlinDeclarationsProvider<Path, *>,
    inputPackageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: KotlinPackageAndImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> = legacyPathStrategy(
    name = "KotlinPackageAndImportedDeclarations",
    description = "Declarations of the caret file's package, then of the files it imports",
    pathCollector = JoinedPathCollector(
        FlowPathCollector(
            "package",
            packageFiles(
                false, languageProvider, fileSystem, textSearchProvider, workspaceProvider, fileProvider, packageProvider, inputPackageCache,
                configuration.searchEverywhereLimit, configuration.searchEverywhereTimeout,
            ),
        ),
        importedFiles(
            languageProvider, fileSystem, textSearchProvider, regexTextSearchProvider, fileProvider, packageProvider, importsProvider,
            inputPackageCache, configuration.searchEverywhereLimit, configuration.searchEverywhereTimeout,
        ),
    ),
    extractor = DeclarationsExtractor(documentProvider, declarationsContextType, declarationProvider::collectDeclarations),
    workspaceProvider = workspaceProvider,
    documentProvider = documentProvider,
    currentFileLengthLimit = CURRENT_FILE_LENGTH_LIMIT,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/**
 * As [legacyKotlinPackageAndImportedDeclarationsStrategy], then, whole, the nearby Kotlin and Java
 * files whose identifiers overlap most with those before the caret.
 */
fun <Path> legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
    languageProvider: LanguageProvider<Path>,
    fileSystem: FileSystemProvider.ReadOnly<Path>,
    documentProvider: DocumentProvider<Path, *>,
    textSearchProvider: TextSearchProvider.Plain<Path>,
    regexTextSearchProvider: TextSearchProvider.Regex<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileProvider: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    importsProvider: ImportsProvider<Path>,
    declarationProvider: PsiKotlinDeclarationsProvider<Path, *>,
    inputPackageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configuration: KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration,
): LegacyContextCollectionStrategy<Path> {
    // Walks the directory hierarchy, unlike the package-only search below, so IOU candidates reach
    // beyond the package. The returned function runs once per caret origin, and its candidates are
    // cut first by count, then by time, before any is read. For example, with a limit of 50, at
    // most 50 files are scored: prefix tokens {foo, bar, baz} against file tokens {bar, baz, qux}
    // give 2 shared over 4 in the union, 0.5. At most IOU_FILES_LIMIT (3) files with a score above
    // zero are kept.
    val nearbyFiles = packageFiles(
        true, languageProvider, fileSystem, textSearchProvider, workspaceProvider, fileProvider, packageProvider, inputPackageCache,
        configuration.searchEverywhereLimit, configuration.searchEverywhereTimeout,
    )
    // Collector order sets precedence, because JoinedPathCollector keeps a path only from the
    // first collector that yields it. A package or imported file that also scores high therefore
    // stays as declarations, and the IOU collector may add fewer than three whole files. The limit
    // and timeout are passed to each search separately rather than shared among them.
    return legacyPathStrategy(
        name = "KotlinIouFileAndPackageAndImportedDeclarations",
        description = "Declarations of the caret file's package and of the files it imports, then the nearby Kotlin and Java files " +
            "sharing the most identifiers with the text before the caret",
        pathCollector = JoinedPathCollector(
            FlowPathCollector(
                "package",
                packageFiles(
                    false, languageProvider, fileSystem, textSearchProvider, workspaceProvider, fileProvider, packageProvider, inputPackageCache,
                    configuration.searchEverywhereLimit, configuration.searchEverywhereTimeout,
                ),
            ),
            importedFiles(
                languageProvider, fileSystem, textSearchProvider, regexTextSearchProvider, fileProvider, packageProvider, importsProvider,
                inputPackageCache, configuration.searchEverywhereLimit, configuration.searchEverywhereTimeout,
            ),
            IouPathCollector(documentProvider, IOU_FILES_LIMIT) { origin ->
                nearbyFiles(origin).take(configuration.searchEverywhereLimit).takeUntilTimeout(configuration.searchEverywhereTimeout)
            },
        ),
        extractor = DeclarationsExtractor(documentProvider, declarationsContextType, declarationProvider::collectDeclarations),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        currentFileLengthLimit = CURRENT_FILE_LENGTH_LIMIT,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
    )
}
