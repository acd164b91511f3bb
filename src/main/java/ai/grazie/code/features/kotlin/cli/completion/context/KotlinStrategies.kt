/*
 * Builds Kotlin completion context-collection strategies and completion tasks for a single
 * workspace root addressed by java.nio paths. kotlinContextCollectionStrategies creates one
 * package cache and fills it from an optional index through JVMPackageIndexBuilder. It then passes
 * that cache, with shared limits and timeouts, to five wrapper builders. Each wrapper assembles
 * its own read-only file system, traversal filter, workspace provider and scan-based search
 * providers, then hands them to the imported strategy builder of the same name. The two task
 * factories wire the same JVM document and file system providers, but their workspaces are
 * filtered only by top-level ignore files.
 */
package ai.grazie.code.features.kotlin.cli.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.kotlin.KotlinAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.kotlin.KotlinAiOneLineCompletionTask
import ai.grazie.code.features.jvm.completion.JVMPackageIndexBuilder
import ai.grazie.code.features.kotlin.completion.context.providers.PsiKotlinDeclarationsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinImportsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageDeclarationsStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageDistanceStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinImportedDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageDeclarationsStrategy
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageDistanceStrategy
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

/**
 * Pattern that every strategy wrapper turns into an excluding traversal filter over its workspace
 * roots. Whether a path must match it whole or only contain it is decided by
 * toExcludingTraversalFilter, not here. Changing it changes which files all five strategies can
 * search, but not what the two completion tasks see.
 */
internal val kotlinPathsToIgnore: Regex = Regex("build")

/**
 * Creates the shared cache once, fills it, and then builds the five strategies in a fixed order:
 * package distance, package declarations, imported declarations, package plus imported, and Iou
 * file plus package plus imported. All five receive the same cache instance, the same
 * search-everywhere limit and timeout, and the same soft timeout. Because the cache is populated
 * before any strategy is built, each strategy starts with whatever the index supplied. When
 * indexPath is null, the population step is still called, and its handling of a null out is up to
 * JVMPackageIndexBuilder.
 */
internal suspend fun kotlinContextCollectionStrategies(
    root: Path,
    indexPath: Path?,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
): List<LegacyContextCollectionStrategy<Path>> {
    // These two values are not read here. They go unchanged into each strategy's configuration
    // object, so the limit of 50 and the 1-second timeout apply equally to all five strategies.
    val javaPackageSearchEverywhereLimit = 50
    // This timeout is separate from softTimeout below: 1 second here against 300 milliseconds
    // there. The strategies receive them under different parameters and configuration fields.
    val javaPackageSearchEverywhereTimeout = 1.seconds

    // Keys are strings and values are lists of paths; the cache holds at most 100_000 entries.
    // What happens when that bound is reached is decided by Caching.suspendable. Every strategy
    // gets this one object as inputPackageCache rather than a cache of its own.
    val javaPackageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(
        maxSize = 100_000,
    )

    // Fills the package cache from the prebuilt index, if one is given
    JVMPackageIndexBuilder.populate(
        cache = javaPackageCache,
        root = root,
        out = indexPath,
    )

    // This value is shared by all five strategies. preScoreLimit is never passed here, so each
    // wrapper falls back to its Int.MAX_VALUE default.
    val softTimeout = 300.milliseconds

    // Each element is built by awaiting its suspend builder in turn, so the strategies are created
    // one after another, not concurrently. The position of each strategy in the returned list
    // follows the order written here.
    return listOf(
        legacyKotlinPackageDistanceStrategy(
            root = root,
            searchEverywhereLimit = javaPackageSearchEverywhereLimit,
            searchEverywhereTimeout = javaPackageSearchEverywhereTimeout,
            packageCache = javaPackageCache,
            softTimeout = softTimeout,
        ),
        legacyKotlinPackageDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereLimit = javaPackageSearchEverywhereLimit,
            searchEverywhereTimeout = javaPackageSearchEverywhereTimeout,
            packageCache = javaPackageCache,
            softTimeout = softTimeout,
        ),
        legacyKotlinImportedDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereLimit = javaPackageSearchEverywhereLimit,
            searchEverywhereTimeout = javaPackageSearchEverywhereTimeout,
            packageCache = javaPackageCache,
            softTimeout = softTimeout,
        ),
        legacyKotlinPackageAndImportedDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereLimit = javaPackageSearchEverywhereLimit,
            searchEverywhereTimeout = javaPackageSearchEverywhereTimeout,
            packageCache = javaPackageCache,
            softTimeout = softTimeout,
        ),
        legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereLimit = javaPackageSearchEverywhereLimit,
            searchEverywhereTimeout = javaPackageSearchEverywhereTimeout,
            packageCache = javaPackageCache,
            softTimeout = softTimeout,
        ),
    )
}


// -------------------------------------- Providers --------------------------------------

internal suspend fun KotlinAiOneLineCompletionTask(root: Path): KotlinAiOneLineCompletionTask<Path, Path> =
    KotlinAiOneLineCompletionTask(
        documentProvider = JVMDocumentProvider,
        workspaceProvider = JVMWorkspaceProvider(
            roots = setOf(root),
            traversalFilter = createTopLevelDotIgnoreFilter(
                roots = setOf(root),
                fs = JVMFileSystemProvider.ReadOnly,
            ).toTraversalFilter(),
        ),
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
    )

/**
 * Mirrors the one-line task factory and differs only in the task type it builds. Its workspace
 * excludes paths through top-level ignore files alone; kotlinPathsToIgnore is not applied. A new
 * ignore filter is built from the file system on every call.
 */
internal suspend fun KotlinAiMultiLineCompletionTask(root: Path): KotlinAiMultiLineCompletionTask<Path, Path> =
    KotlinAiMultiLineCompletionTask(
        documentProvider = JVMDocumentProvider,
        workspaceProvider = JVMWorkspaceProvider(
            roots = setOf(root),
            traversalFilter = createTopLevelDotIgnoreFilter(
                roots = setOf(root),
                fs = JVMFileSystemProvider.ReadOnly,
            ).toTraversalFilter(),
        ),
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
    )

// -------------------------------------- Strategies --------------------------------------

// ------------------------- KotlinPackageDistanceStrategy -------------------------

internal suspend fun legacyKotlinPackageDistanceStrategy(
    root: Path,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    // This read-only provider is used for three jobs: reading the ignore files, the plain text
    // scan and the file scan. All three therefore see the workspace through the same file system
    // access.
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly

    // A one-element set. The same instance goes to the ignore filter, the excluding filter and the
    // workspace provider, so all three agree on which root they cover.
    val workspaceRoots = setOf(root)
    // Ignore files are read through fileSystemProvider once, when the strategy is built. The
    // result is then converted into a traversal filter that can be combined with others.
    val filterDotIgnore = createTopLevelDotIgnoreFilter(
        roots = workspaceRoots,
        fs = fileSystemProvider,
    ).toTraversalFilter()

    // Skips build output directories in addition to the ignore files
    val filterForTests = filterDotIgnore.and(
        other = kotlinPathsToIgnore.toExcludingTraversalFilter(workspaceRoots),
    )

    // Both scan providers below take this workspace provider. Text search and file search
    // therefore walk exactly the files that pass the combined filter.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = workspaceRoots,
        traversalFilter = filterForTests,
    )

    // Despite the shared name, this call resolves to the imported strategy builder, because only
    // that overload accepts these named arguments; this wrapper only assembles inputs. Unlike the
    // other four wrappers, it supplies no declarations provider or imports provider and never
    // takes a syntax node provider. Package information comes solely from the regex package
    // provider.
    return legacyKotlinPackageDistanceStrategy(
        languageProvider = JVMLanguageProvider,
        fileSystem = fileSystemProvider,
        documentProvider = JVMDocumentProvider,
        textSearchProvider = ScanTextSearchProvider.Plain(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        workspaceProvider = workspaceProvider,
        fileProvider = ScanFileSearchProvider(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        packageProvider = RegexKotlinPackageProvider(
            documentProvider = JVMDocumentProvider,
        ),
        inputPackageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,

        configuration = KotlinPackageDistanceStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        ),
    )
}

// ------------------------- KotlinPackageDeclarationsStrategy -------------------------

internal suspend fun legacyKotlinPackageDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    // Same read-only provider as in the distance wrapper, shared here by the ignore-file reading,
    // the scans and nothing else.
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly

    // Each wrapper builds its own root set and filters, so strategies share the package cache but
    // not their traversal objects.
    val workspaceRoots = setOf(root)
    // Rebuilding this filter per wrapper means the ignore files are read again for each of the
    // five strategies.
    val filterDotIgnore = createTopLevelDotIgnoreFilter(
        roots = workspaceRoots,
        fs = fileSystemProvider,
    ).toTraversalFilter()

    // Combines the two filters with and, so a path is traversed only if both the ignore-file
    // filter and the build-path exclusion accept it.
    val filterForTests = filterDotIgnore.and(
        other = kotlinPathsToIgnore.toExcludingTraversalFilter(workspaceRoots),
    )

    // This workspace provider feeds both scan providers and is also passed directly to the
    // strategy.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = workspaceRoots,
        traversalFilter = filterForTests,
    )

    // Compared with the distance strategy, this adds a declarations provider backed by the
    // caller's syntaxNodeProvider. That provider is the only place where syntaxNodeProvider is
    // used in this wrapper.
    return legacyKotlinPackageDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fileSystem = fileSystemProvider,
        textSearchProvider = ScanTextSearchProvider.Plain(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        workspaceProvider = workspaceProvider,
        fileProvider = ScanFileSearchProvider(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        documentProvider = JVMDocumentProvider,
        packageProvider = RegexKotlinPackageProvider(
            documentProvider = JVMDocumentProvider,
        ),
        inputPackageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,

        configuration = KotlinPackageDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        ),

        declarationProvider = PsiKotlinDeclarationsProvider(
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider,
        ),
    )
}

// ------------------------- KotlinImportedDeclarationsStrategy -------------------------

internal suspend fun legacyKotlinImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    // The same read-only provider is reused by the plain scan, the regex scan and the file scan
    // below.
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly

    // Single-root set, shared by the three traversal-related objects that follow.
    val workspaceRoots = setOf(root)
    // As in the other wrappers, the ignore files are reread here for this strategy alone.
    val filterDotIgnore = createTopLevelDotIgnoreFilter(
        roots = workspaceRoots,
        fs = fileSystemProvider,
    ).toTraversalFilter()

    // A file must pass both the ignore-file filter and the kotlinPathsToIgnore exclusion to be
    // scanned by this strategy.
    val filterForTests = filterDotIgnore.and(
        other = kotlinPathsToIgnore.toExcludingTraversalFilter(workspaceRoots),
    )

    // This provider is given to all three scan providers below and to the strategy itself.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = workspaceRoots,
        traversalFilter = filterForTests,
    )

    // The first wrapper so far to pass a regex text search provider next to the plain one, and an
    // imports provider. The imports provider additionally needs JVMLanguageProvider, while the
    // package provider gets only the document provider.
    return legacyKotlinImportedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fileSystem = fileSystemProvider,
        textSearchProvider = ScanTextSearchProvider.Plain(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        regexTextSearchProvider = ScanTextSearchProvider.Regex(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        workspaceProvider = workspaceProvider,
        fileProvider = ScanFileSearchProvider(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        documentProvider = JVMDocumentProvider,
        packageProvider = RegexKotlinPackageProvider(
            documentProvider = JVMDocumentProvider,
        ),
        importsProvider = RegexKotlinImportsProvider(
            documentProvider = JVMDocumentProvider,
            languageProvider = JVMLanguageProvider,
        ),
        inputPackageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,

        configuration = KotlinImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        ),

        declarationProvider = PsiKotlinDeclarationsProvider(
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider,
        ),
    )
}

// ------------------------- KotlinPackageAndImportedDeclarationsStrategy -------------------------

internal suspend fun legacyKotlinPackageAndImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    // Read-only provider shared by the three scan providers of this strategy.
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly

    // Single-root set reused for the ignore filter, the exclusion filter and the workspace.
    val workspaceRoots = setOf(root)
    // Ignore files are read once more, for this strategy only.
    val filterDotIgnore = createTopLevelDotIgnoreFilter(
        roots = workspaceRoots,
        fs = fileSystemProvider,
    ).toTraversalFilter()

    // Both filters must accept a path before any search provider here can visit it.
    val filterForTests = filterDotIgnore.and(
        other = kotlinPathsToIgnore.toExcludingTraversalFilter(workspaceRoots),
    )

    // All scans of this strategy traverse the workspace through this provider.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = workspaceRoots,
        traversalFilter = filterForTests,
    )

    // Receives the union of the earlier wrappers' inputs: the package provider, the imports
    // provider and the PSI-based declarations provider, with both plain and regex scans. The only
    // other difference from the next wrapper is the configuration type.
    return legacyKotlinPackageAndImportedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fileSystem = fileSystemProvider,
        textSearchProvider = ScanTextSearchProvider.Plain(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        regexTextSearchProvider = ScanTextSearchProvider.Regex(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        workspaceProvider = workspaceProvider,
        fileProvider = ScanFileSearchProvider(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        documentProvider = JVMDocumentProvider,

        packageProvider = RegexKotlinPackageProvider(
            documentProvider = JVMDocumentProvider,
        ),
        importsProvider = RegexKotlinImportsProvider(
            documentProvider = JVMDocumentProvider,
            languageProvider = JVMLanguageProvider,
        ),
        declarationProvider = PsiKotlinDeclarationsProvider(
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider,
        ),

        inputPackageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,

        configuration = KotlinPackageAndImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        ),
    )
}

// ------------------------- KotlinIouFileAndPackageAndImportedDeclarationsStrategy -------------------------

internal suspend fun legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    // Read-only provider behind the ignore-file reading and all three scans of this last strategy.
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly

    // Single-root set shared by the filters and the workspace provider below.
    val workspaceRoots = setOf(root)
    // The ignore filter is built again here, independently of the other four strategies.
    val filterDotIgnore = createTopLevelDotIgnoreFilter(
        roots = workspaceRoots,
        fs = fileSystemProvider,
    ).toTraversalFilter()

    // Intersection of the ignore-file filter and the build-path exclusion, as in every wrapper.
    val filterForTests = filterDotIgnore.and(
        other = kotlinPathsToIgnore.toExcludingTraversalFilter(workspaceRoots),
    )

    // Workspace provider shared by the text, regex and file scans and passed to the strategy.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = workspaceRoots,
        traversalFilter = filterForTests,
    )

    // Takes the same set of providers as the package-and-imported wrapper. Only its configuration
    // class, and so the imported builder it resolves to, differs.
    return legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fileSystem = fileSystemProvider,
        documentProvider = JVMDocumentProvider,

        textSearchProvider = ScanTextSearchProvider.Plain(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        regexTextSearchProvider = ScanTextSearchProvider.Regex(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        workspaceProvider = workspaceProvider,
        fileProvider = ScanFileSearchProvider(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        packageProvider = RegexKotlinPackageProvider(
            documentProvider = JVMDocumentProvider,
        ),
        importsProvider = RegexKotlinImportsProvider(
            documentProvider = JVMDocumentProvider,
            languageProvider = JVMLanguageProvider,
        ),
        declarationProvider = PsiKotlinDeclarationsProvider(
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider,
        ),

        inputPackageCache = packageCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,

        configuration = KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        ),
    )
}
