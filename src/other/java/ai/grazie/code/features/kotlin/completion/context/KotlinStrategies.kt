/*
 * Wires Kotlin code-completion context collection to the local JVM file system. It builds five
 * context collection strategies rooted at one directory, plus one-line and multi-line completion
 * task factories. kotlinContextCollectionStrategies creates one package cache, fills it once
 * through KotlinPackageIndexBuilder, and passes that cache and the same limits to each strategy
 * factory. Each factory then builds its own workspace provider over the root, with
 * kotlinDirsToIgnore as its ignore pattern. It hands that provider to its text and file search
 * providers before delegating to the same-named overload from the strategy package. The task
 * factories build a workspace provider with no ignore pattern.
 */
package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.kotlin.KotlinAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.kotlin.KotlinAiOneLineCompletionTask
import ai.grazie.code.features.kotlin.completion.KotlinPackageIndexBuilder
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
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMTextSearchProvider
import ai.grazie.code.insight.jvm.JVMFileSearch
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache

import java.io.File

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Pattern passed as dirsToIgnore to every workspace provider that the five strategy factories
 * below build. The completion task factories don't pass it, so their workspace providers get no
 * ignore pattern from here.
 */
val kotlinDirsToIgnore = Regex("build")

/**
 * Returns the strategies in a fixed order: package distance, package declarations, imported
 * declarations, package plus imported, then the Iou variant. All five read the one cache built
 * here, so it is filled once per call rather than once per strategy. Calling this again builds and
 * fills a fresh cache. preScoreLimit is not passed, so each factory falls back to its default of
 * Int.MAX_VALUE.
 */
fun kotlinContextCollectionStrategies(
    root: File,
    indexPath: File?,
): List<LegacyContextCollectionStrategy<File>> {
    // Shared by all five configurations as searchEverywhereLimit, paired with the one-second
    // searchEverywhereTimeout on the next line.
    val searchEverywhereLimit = 50
    val searchEverywhereTimeout = 1.toDuration(DurationUnit.SECONDS)
    // The cache is filled through also before listOf runs, so every strategy receives it already
    // populated from root and indexPath. indexPath is passed as given, null included, and populate
    // decides how to handle it. 100_000 is the argument given to Caching.suspendable.
    val packageCache = Caching.suspendable<String, List<File>>(100_000)
        .also { KotlinPackageIndexBuilder.populate(it, root, indexPath) }
    // Passed to each strategy as its timeout parameter. It is separate from the one-second
    // searchEverywhereTimeout held inside the configuration objects.
    val softTimeout = 300.toDuration(DurationUnit.MILLISECONDS)

    // Each entry is built from the same five arguments; only the factory differs, and with it the
    // providers and configuration type chosen inside.
    return listOf(
        legacyKotlinPackageDistanceStrategy(
            root = root,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
            packageCache = packageCache,
            softTimeout = softTimeout,
        ),
        legacyKotlinPackageDeclarationsStrategy(
            root = root,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
            packageCache = packageCache,
            softTimeout = softTimeout,
        ),
        legacyKotlinImportedDeclarationsStrategy(
            root = root,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
            packageCache = packageCache,
            softTimeout = softTimeout,
        ),
        legacyKotlinPackageAndImportedDeclarationsStrategy(
            root = root,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
            packageCache = packageCache,
            softTimeout = softTimeout,
        ),
        legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
            root = root,
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
            packageCache = packageCache,
            softTimeout = softTimeout,
        ),
    )
}

/**
 * Factory function named like the task class, so callers can build the task from a root and an
 * encoder alone. The inner call has four arguments, so it resolves to the class constructor rather
 * than back to this function. The workspace provider covers only root and is built without
 * dirsToIgnore, so directories matching kotlinDirsToIgnore are not excluded here as they are in
 * the strategy factories.
 */
fun KotlinAiOneLineCompletionTask(root: File, encoder: TextEncoder): KotlinAiOneLineCompletionTask<File, File> =
    KotlinAiOneLineCompletionTask(
        JVMDocumentProvider,
        JVMWorkspaceProvider(setOf(root)),
        JVMFileSystemProvider.Select,
        encoder,
    )

/**
 * Same wiring as the one-line factory above, differing only in the task class built; keep the two
 * in step when changing providers.
 */
fun KotlinAiMultiLineCompletionTask(root: File, encoder: TextEncoder): KotlinAiMultiLineCompletionTask<File, File> =
    KotlinAiMultiLineCompletionTask(
        JVMDocumentProvider,
        JVMWorkspaceProvider(setOf(root)),
        JVMFileSystemProvider.Select,
        encoder,
    )

/**
 * Adapts root, limits and cache to the lower-level overload of the same name. Of the five
 * factories, only this one passes no declarations or imports provider and uses plain text search
 * alone. Each call makes a new workspace provider, so strategies from
 * kotlinContextCollectionStrategies share the package cache but not workspace providers.
 */
fun legacyKotlinPackageDistanceStrategy(
    root: File,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<File>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<File> {
    // One workspace provider is shared by all search providers of the strategy
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        dirsToIgnore = kotlinDirsToIgnore,
    )
    // Resolves to the imported overload because the named arguments match its parameters, not this
    // function's. softTimeout becomes timeout, and the two search settings are wrapped in the
    // configuration object.
    return legacyKotlinPackageDistanceStrategy(
        languageProvider = JVMLanguageProvider,
        selectFile = JVMFileSystemProvider.Select,
        readFile = JVMFileSystemProvider.Read,
        documentProvider = JVMDocumentProvider,
        textSearchProvider = JVMTextSearchProvider.Plain(
            workspaceProvider = workspaceProvider,
        ),
        workspaceProvider = workspaceProvider,
        fileSearchProvider = JVMFileSearch(
            workspaceProvider = workspaceProvider,
            selectFile = JVMFileSystemProvider.Select,
            readFile = JVMFileSystemProvider.Read,
        ),
        packageProvider = RegexKotlinPackageProvider(JVMDocumentProvider),
        packageCache = packageCache,
        configuration = KotlinPackageDistanceStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        ),
        preScoreLimit = preScoreLimit,
        timeout = softTimeout,
    )
}

/**
 * Same inputs as the distance factory plus a PSI-based declarations provider; text search stays
 * plain only.
 */
fun legacyKotlinPackageDeclarationsStrategy(
    root: File,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<File>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<File> {
    // A fresh provider per call, shared by the plain text search and the file search below so both
    // see the same roots and ignore pattern.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        dirsToIgnore = kotlinDirsToIgnore,
    )
    // Arguments appear in a different order than in the distance factory, but all are named, so
    // only the names matter.
    return legacyKotlinPackageDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        selectFile = JVMFileSystemProvider.Select,
        readFile = JVMFileSystemProvider.Read,
        textSearchProvider = JVMTextSearchProvider.Plain(
            workspaceProvider = workspaceProvider,
        ),
        workspaceProvider = workspaceProvider,
        fileSearchProvider = JVMFileSearch(
            workspaceProvider = workspaceProvider,
            selectFile = JVMFileSystemProvider.Select,
            readFile = JVMFileSystemProvider.Read,
        ),
        documentProvider = JVMDocumentProvider,
        packageProvider = RegexKotlinPackageProvider(JVMDocumentProvider),
        declarationsProvider = PsiKotlinDeclarationsProvider(JVMDocumentProvider),
        packageCache = packageCache,
        configuration = KotlinPackageDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        ),
        preScoreLimit = preScoreLimit,
        timeout = softTimeout,
    )
}

/**
 * First of three factories that pass both plain and regex text search and a regex-based imports
 * provider in addition to the declarations provider.
 */
fun legacyKotlinImportedDeclarationsStrategy(
    root: File,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<File>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<File> {
    // Shared by both text search providers and the file search, so plain and regex searches cover
    // the same directories.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        dirsToIgnore = kotlinDirsToIgnore,
    )
    // The two text search providers go in under separate parameter names, textSearchProviderPlain
    // and textSearchProviderRegex, rather than the single textSearchProvider used by the first two
    // factories.
    return legacyKotlinImportedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        selectFile = JVMFileSystemProvider.Select,
        readFile = JVMFileSystemProvider.Read,
        textSearchProviderPlain = JVMTextSearchProvider.Plain(
            workspaceProvider = workspaceProvider,
        ),
        textSearchProviderRegex = JVMTextSearchProvider.Regex(
            workspaceProvider = workspaceProvider,
        ),
        workspaceProvider = workspaceProvider,
        fileSearchProvider = JVMFileSearch(
            workspaceProvider = workspaceProvider,
            selectFile = JVMFileSystemProvider.Select,
            readFile = JVMFileSystemProvider.Read,
        ),
        documentProvider = JVMDocumentProvider,
        packageProvider = RegexKotlinPackageProvider(JVMDocumentProvider),
        importsProvider = RegexKotlinImportsProvider(JVMDocumentProvider),
        declarationsProvider = PsiKotlinDeclarationsProvider(JVMDocumentProvider),
        packageCache = packageCache,
        configuration = KotlinImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        ),
        preScoreLimit = preScoreLimit,
        timeout = softTimeout,
    )
}

/**
 * Passes exactly the same providers as the imported declarations factory. The only differences are
 * the overload called and the KotlinPackageAndImportedDeclarationsStrategyConfiguration type.
 */
fun legacyKotlinPackageAndImportedDeclarationsStrategy(
    root: File,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<File>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<File> {
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        dirsToIgnore = kotlinDirsToIgnore,
    )
    // Apart from the configuration class, this argument list matches the imported declarations
    // call, so a provider change made there likely needs repeating here and in the Iou factory.
    return legacyKotlinPackageAndImportedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        selectFile = JVMFileSystemProvider.Select,
        readFile = JVMFileSystemProvider.Read,
        textSearchProviderPlain = JVMTextSearchProvider.Plain(
            workspaceProvider = workspaceProvider,
        ),
        textSearchProviderRegex = JVMTextSearchProvider.Regex(
            workspaceProvider = workspaceProvider,
        ),
        workspaceProvider = workspaceProvider,
        fileSearchProvider = JVMFileSearch(
            workspaceProvider = workspaceProvider,
            selectFile = JVMFileSystemProvider.Select,
            readFile = JVMFileSystemProvider.Read,
        ),
        documentProvider = JVMDocumentProvider,
        packageProvider = RegexKotlinPackageProvider(JVMDocumentProvider),
        importsProvider = RegexKotlinImportsProvider(JVMDocumentProvider),
        declarationsProvider = PsiKotlinDeclarationsProvider(JVMDocumentProvider),
        packageCache = packageCache,
        configuration = KotlinPackageAndImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        ),
        preScoreLimit = preScoreLimit,
        timeout = softTimeout,
    )
}

/**
 * Same provider set as the two factories above, with its own configuration type. It is last in the
 * list that kotlinContextCollectionStrategies returns.
 */
fun legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
    root: File,
    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,
    packageCache: SuspendableCache<String, List<File>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<File> {
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        dirsToIgnore = kotlinDirsToIgnore,
    )
    // documentProvider comes before the text search providers here, unlike in the other factories.
    // Since every argument is named, the order has no effect on the call.
    return legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        selectFile = JVMFileSystemProvider.Select,
        readFile = JVMFileSystemProvider.Read,
        documentProvider = JVMDocumentProvider,
        textSearchProviderPlain = JVMTextSearchProvider.Plain(
            workspaceProvider = workspaceProvider,
        ),
        textSearchProviderRegex = JVMTextSearchProvider.Regex(
            workspaceProvider = workspaceProvider,
        ),
        workspaceProvider = workspaceProvider,
        fileSearchProvider = JVMFileSearch(
            workspaceProvider = workspaceProvider,
            selectFile = JVMFileSystemProvider.Select,
            readFile = JVMFileSystemProvider.Read,
        ),
        packageProvider = RegexKotlinPackageProvider(JVMDocumentProvider),
        importsProvider = RegexKotlinImportsProvider(JVMDocumentProvider),
        declarationsProvider = PsiKotlinDeclarationsProvider(JVMDocumentProvider),
        packageCache = packageCache,
        configuration = KotlinIouFileAndPackageAndImportedDeclarationsStrategyConfiguration(
            searchEverywhereLimit = searchEverywhereLimit,
            searchEverywhereTimeout = searchEverywhereTimeout,
        ),
        preScoreLimit = preScoreLimit,
        timeout = softTimeout,
    )
}
