/*
 * Builds the Java context-collection strategies for one-line completion over a single project
 * root, and a completion task for that root. javaContextCollectionStrategies fills one package
 * cache and hands it, with a shared soft timeout, to five builder functions. Each builder creates
 * its own read-only workspace, filtered by the root's top-level dot-ignore rules and
 * javaPathsToIgnore, adds scan-based text and file search over that workspace, and passes them to
 * the matching library strategy imported under a short alias. Only the package cache is shared
 * between strategies; filters and search providers are rebuilt inside each builder.
 */
package ai.grazie.code.features.java.cli.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.java.JavaAiOneLineCompletionTask
import ai.grazie.code.features.java.completion.context.providers.PsiJavaDeclarationsProvider
import ai.grazie.code.features.java.completion.context.providers.RegexJavaImportsProvider
import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.features.java.completion.context.strategy.JavaImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.JavaPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.JavaPackageDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.JavaPackageDistanceStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaImportedDeclarationsStrategy as importedDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy as iouFileAndPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaPackageAndImportedDeclarationsStrategy as packageAndImportedDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaPackageDeclarationsStrategy as packageDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaPackageDistanceStrategy as packageDistanceStrategy
import ai.grazie.code.features.jvm.completion.JVMPackageIndexBuilder
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.filter.toExcludingTraversalFilter
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.files.model.search.scan.ScanFileSearchProvider
import ai.grazie.code.files.model.search.scan.ScanTextSearchProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.JVMFileSystemProvider

import java.nio.file.Path

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

// Paths matching this pattern are excluded from the workspace traversal.
val javaPathsToIgnore: Regex = Regex("build")

/**
 * Returns five strategies in a fixed order: package distance, package declarations, imported
 * declarations, package plus imported declarations, and the IouFile variant. None of the calls
 * passes preScoreLimit, so each strategy gets the Int.MAX_VALUE default.
 */
suspend fun javaContextCollectionStrategies(
    root: Path,
    packageIndexPath: Path?,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
): List<LegacyContextCollectionStrategy<Path>> {
    // The limit of 50 and the 1 second timeout go only to the three import-based strategies; the
    // two package-only builders take no search-everywhere settings.
    val searchEverywhereLimit = 50
    val searchEverywhereTimeout = 1.seconds

    // One cache, capped at 100_000 entries, keyed by String and holding lists of paths, is handed
    // to all five strategies. They read the entries populated on the next line instead of each
    // building its own.
    val packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(maxSize = 100_000)
    // Called before any strategy is constructed, with root and the possibly null packageIndexPath.
    JVMPackageIndexBuilder.populate(packageCache, root, packageIndexPath)

    // The same 300 ms soft timeout goes to every strategy. It is separate from the 1 s
    // searchEverywhereTimeout, which only the import-based configurations receive.
    val softTimeout = 300.milliseconds

    return listOf(
        legacyJavaPackageDistanceStrategy(root, packageCache, softTimeout = softTimeout),
        legacyJavaPackageDeclarationsStrategy(root, syntaxNodeProvider, packageCache, softTimeout = softTimeout),
        legacyJavaImportedDeclarationsStrategy(root, syntaxNodeProvider, searchEverywhereLimit, searchEverywhereTimeout, packageCache, softTimeout = softTimeout),
        legacyJavaPackageAndImportedDeclarationsStrategy(root, syntaxNodeProvider, searchEverywhereLimit, searchEverywhereTimeout, packageCache, softTimeout = softTimeout),
        legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(root, syntaxNodeProvider, searchEverywhereLimit, searchEverywhereTimeout, packageCache, softTimeout = softTimeout),
    )
}

/**
 * Factory function named after the class it returns. It takes only root, so the inner call with
 * named provider arguments resolves to the class constructor, not back to this function. Its
 * workspace is filtered only by the root's top-level dot-ignore rules, so javaPathsToIgnore is not
 * applied here, unlike in the strategy builders below.
 */
suspend fun JavaAiOneLineCompletionTask(root: Path): JavaAiOneLineCompletionTask<Path, Path> = JavaAiOneLineCompletionTask(
    documentProvider = JVMDocumentProvider,
    workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        traversalFilter = createTopLevelDotIgnoreFilter(
            roots = setOf(root),
            fs = JVMFileSystemProvider.ReadOnly
        ).toTraversalFilter(),
    ),
    fileSystemProvider = JVMFileSystemProvider.ReadOnly,
)

/**
 * Wraps the library package-distance strategy with providers rooted at root. It is given no syntax
 * node provider and no declarations provider, only RegexJavaPackageProvider for package
 * information. preScoreLimit falls back to Int.MAX_VALUE when the caller omits it, as
 * javaContextCollectionStrategies does.
 */
suspend fun legacyJavaPackageDistanceStrategy(
    root: Path,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    // This single-element set feeds the dot-ignore filter, the regex filter and the workspace, so
    // all three work from the same root.
    val roots = setOf(root)
    // Reads ignore rules at the top level of the roots through the read-only file system provider
    // and turns them into a traversal filter.
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(
        roots = roots,
        fs = JVMFileSystemProvider.ReadOnly,
    ).toTraversalFilter()
    val regexFilter = javaPathsToIgnore.toExcludingTraversalFilter(roots)
    // The filters are joined with and, so a path is traversed only if it passes both the
    // dot-ignore rules and the javaPathsToIgnore exclusion.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = roots,
        traversalFilter = dotIgnoreFilter and regexFilter
    )
    // The plain text search and the file search below both wrap the same workspaceProvider, so
    // they scan exactly the files that the combined filter admits.
    val textSearchProviderPlain = ScanTextSearchProvider.Plain(
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider
    )
    val fileSearchProvider = ScanFileSearchProvider(
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider
    )
    // packageCache, preScoreLimit and softTimeout follow named arguments without names of their
    // own. Kotlin accepts that only when each one sits in its own parameter position, so they must
    // stay aligned with the aliased function's parameter order. The alias resolves to the imported
    // library function rather than to this wrapper of the same name, so the call does not recurse.
    return packageDistanceStrategy(
        languageProvider = JVMLanguageProvider,
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        documentProvider = JVMDocumentProvider,
        textSearchProvider = textSearchProviderPlain,
        workspaceProvider = workspaceProvider,
        fileSearchProvider = fileSearchProvider,
        javaPackageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
        packageCache,
        preScoreLimit,
        softTimeout,
        strategyConfig = JavaPackageDistanceStrategyConfiguration(),
    )
}

/**
 * Same workspace and search setup as the package-distance builder, plus a
 * PsiJavaDeclarationsProvider built from JVMDocumentProvider and syntaxNodeProvider.
 */
suspend fun legacyJavaPackageDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(
        roots = roots,
        fs = JVMFileSystemProvider.ReadOnly,
    ).toTraversalFilter()
    val regexFilter = javaPathsToIgnore.toExcludingTraversalFilter(roots)
    val workspaceProvider = JVMWorkspaceProvider(
        roots = roots,
        traversalFilter = dotIgnoreFilter and regexFilter
    )
    val textSearchProviderPlain = ScanTextSearchProvider.Plain(
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider
    )
    val fileSearchProvider = ScanFileSearchProvider(
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider
    )
    // As in the package-distance builder, the three unnamed trailing arguments depend on their
    // positions in the aliased library function.
    return packageDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        textSearchProvider = textSearchProviderPlain,
        workspaceProvider = workspaceProvider,
        fileSearchProvider = fileSearchProvider,
        documentProvider = JVMDocumentProvider,
        javaDeclarationsProvider = PsiJavaDeclarationsProvider(JVMDocumentProvider, syntaxNodeProvider),
        javaPackageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
        packageCache,
        preScoreLimit,
        softTimeout,
        strategyConfig = JavaPackageDeclarationsStrategyConfiguration(),
    )
}

/**
 * Extends the package-declarations setup with a regex text search and RegexJavaImportsProvider.
 * searchEverywhereLimit and searchEverywhereTimeout reach the strategy only through
 * JavaImportedDeclarationsStrategyConfiguration, not as direct arguments.
 */
suspend fun legacyJavaImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(
        roots = roots,
        fs = JVMFileSystemProvider.ReadOnly,
    ).toTraversalFilter()
    val regexFilter = javaPathsToIgnore.toExcludingTraversalFilter(roots)
    // setOf(root) builds a new set equal to roots, so the workspace sees the same single root that
    // the filters were built for.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        traversalFilter = dotIgnoreFilter and regexFilter
    )
    val textSearchProviderPlain = ScanTextSearchProvider.Plain(
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider
    )
    // The regex and plain searches share one workspaceProvider, so both scan the same filtered set
    // of files.
    val textSearchProviderRegex = ScanTextSearchProvider.Regex(
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider
    )
    val fileSearchProvider = ScanFileSearchProvider(
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider
    )
    return importedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider,
        documentProvider = JVMDocumentProvider,
        textSearchProviderPlain = textSearchProviderPlain,
        textSearchProviderRegex = textSearchProviderRegex,
        fileSearchProvider = fileSearchProvider,
        javaDeclarationsProvider = PsiJavaDeclarationsProvider(JVMDocumentProvider, syntaxNodeProvider),
        javaPackageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
        javaImportProvider = RegexJavaImportsProvider(JVMDocumentProvider, JVMLanguageProvider),
        packageCache,
        preScoreLimit,
        softTimeout,
        strategyConfig = JavaImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        )
    )
}

/**
 * Builds the same providers as legacyJavaImportedDeclarationsStrategy; only the aliased library
 * strategy and its configuration class differ. Each builder constructs its own filters, so a
 * change to filtering in one builder does not reach the others.
 */
suspend fun legacyJavaPackageAndImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(
        roots = roots,
        fs = JVMFileSystemProvider.ReadOnly,
    ).toTraversalFilter()
    val regexFilter = javaPathsToIgnore.toExcludingTraversalFilter(roots)
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        traversalFilter = dotIgnoreFilter and regexFilter
    )
    val textSearchProviderPlain = ScanTextSearchProvider.Plain(
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider
    )
    val textSearchProviderRegex = ScanTextSearchProvider.Regex(
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider
    )
    val fileSearchProvider = ScanFileSearchProvider(
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider
    )
    // Passes the same positional tail of packageCache, preScoreLimit and softTimeout after the
    // named providers.
    return packageAndImportedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        documentProvider = JVMDocumentProvider,
        textSearchProviderPlain = textSearchProviderPlain,
        textSearchProviderRegex = textSearchProviderRegex,
        workspaceProvider = workspaceProvider,
        fileSearchProvider = fileSearchProvider,
        javaDeclarationsProvider = PsiJavaDeclarationsProvider(JVMDocumentProvider, syntaxNodeProvider),
        javaPackageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
        javaImportProvider = RegexJavaImportsProvider(JVMDocumentProvider, JVMLanguageProvider),
        packageCache,
        preScoreLimit,
        softTimeout,
        strategyConfig = JavaPackageAndImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        )
    )
}

/**
 * Same setup again, routed to the IouFileAndPackageAndImportedDeclarations library strategy. Its
 * own configuration class carries the search-everywhere limit and timeout.
 */
suspend fun legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)
    val dotIgnoreFilter = createTopLevelDotIgnoreFilter(
        roots = roots,
        fs = JVMFileSystemProvider.ReadOnly,
    ).toTraversalFilter()
    val regexFilter = javaPathsToIgnore.toExcludingTraversalFilter(roots)
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        traversalFilter = dotIgnoreFilter and regexFilter
    )
    val textSearchProviderPlain = ScanTextSearchProvider.Plain(
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider
    )
    val textSearchProviderRegex = ScanTextSearchProvider.Regex(
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider
    )
    val fileSearchProvider = ScanFileSearchProvider(
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider
    )
    // The alias selects the imported library function, so this wrapper is not called again here.
    return iouFileAndPackageAndImportedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        documentProvider = JVMDocumentProvider,
        textSearchProviderPlain = textSearchProviderPlain,
        textSearchProviderRegex = textSearchProviderRegex,
        workspaceProvider = workspaceProvider,
        fileSearchProvider = fileSearchProvider,
        javaDeclarationsProvider = PsiJavaDeclarationsProvider(JVMDocumentProvider, syntaxNodeProvider),
        javaPackageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
        javaImportProvider = RegexJavaImportsProvider(JVMDocumentProvider, JVMLanguageProvider),
        packageCache,
        preScoreLimit,
        softTimeout,
        strategyConfig = JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        )
    )
}
