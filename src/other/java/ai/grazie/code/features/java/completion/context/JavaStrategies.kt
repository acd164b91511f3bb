/*
 * Wires file-system-backed JVM providers into the legacy Java completion context strategies and a
 * one-line completion task. javaContextCollectionStrategies makes one package cache, hands it to
 * JavaPackageIndexBuilder.populate, then builds five strategies that all receive that same cache
 * and a 300 ms soft timeout. Each root-based builder creates its own workspace provider over the
 * single root, with javaDirsToIgnore as ignoredFiles, plus its own file search over that
 * workspace. It then delegates to the same-named overload that takes explicit providers. The
 * strategies differ in which providers they get: declarations, imports and regex text search are
 * added only for the richer ones.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.java.JavaAiOneLineCompletionTask
import ai.grazie.code.features.java.completion.JavaPackageIndexBuilder
import ai.grazie.code.features.java.completion.context.providers.PsiJavaDeclarationsProvider
import ai.grazie.code.features.java.completion.context.providers.RegexJavaImportsProvider
import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.features.java.completion.context.strategy.JavaImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaImportedDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.JavaPackageAndImportedDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.JavaPackageDeclarationsStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaPackageDeclarationsStrategy
import ai.grazie.code.features.java.completion.context.strategy.JavaPackageDistanceStrategyConfiguration
import ai.grazie.code.features.java.completion.context.strategy.legacyJavaPackageDistanceStrategy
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
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Passed as ignoredFiles to every workspace provider built by the strategy builders below, but not
 * to the one built for the one-line completion task.
 */
val javaDirsToIgnore = """build""".toRegex()

/**
 * Returns the strategies in a fixed order: package distance, package declarations, imported
 * declarations, package plus imported, then the Iou file variant. packageIndexPath is only
 * forwarded to populate.
 */
fun javaContextCollectionStrategies(
  root: File,
  packageIndexPath: File?
): List<LegacyContextCollectionStrategy<File>> {
  // Given only to the last three strategies, through their configurations; the first two take no
  // search-everywhere settings.
  val searchEverywhereLimit = 50
  // One second, packed into each search-everywhere configuration together with the limit of 50.
  val searchEverywhereTimeout = 1.seconds

  // A single cache instance shared by all five strategies, so entries stored by populate or by one
  // strategy are visible to the rest. It maps String keys to lists of files, and 100_000 is the
  // argument given to the cache factory.
  val packageCache = Caching.suspendable<String, List<File>>(100_000)

  // Called before any strategy is constructed, with the very cache object they receive, so
  // whatever populate stores there is what they read.
  JavaPackageIndexBuilder.populate(packageCache, root, packageIndexPath)

  // Every strategy gets a 300 ms softTimeout and keeps preScoreLimit at its default of
  // Int.MAX_VALUE.
  return listOf(
    legacyJavaPackageDistanceStrategy(
      root = root,
      packageCache = packageCache,
      softTimeout = 300.milliseconds
    ),
    legacyJavaPackageDeclarationsStrategy(
      root = root,
      packageCache = packageCache,
      softTimeout = 300.milliseconds
    ),
    legacyJavaImportedDeclarationsStrategy(
      root = root,
      searchEverywhereLimit = searchEverywhereLimit,
      searchEverywhereTimeout = searchEverywhereTimeout,
      packageCache = packageCache,
      softTimeout = 300.milliseconds
    ),
    legacyJavaPackageAndImportedDeclarationsStrategy(
      root = root,
      searchEverywhereLimit = searchEverywhereLimit,
      searchEverywhereTimeout = searchEverywhereTimeout,
      packageCache = packageCache,
      softTimeout = 300.milliseconds
    ),
    legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(
      root = root,
      searchEverywhereLimit = searchEverywhereLimit,
      searchEverywhereTimeout = searchEverywhereTimeout,
      packageCache = packageCache,
      softTimeout = 300.milliseconds
    )
  )
}

/**
 * Builds the package distance strategy for one root. This is the lightest variant: it has no
 * declarations provider, imports provider or regex search, only RegexJavaPackageProvider and plain
 * text search.
 */
fun legacyJavaPackageDistanceStrategy(
  root: File,
  packageCache: SuspendableCache<String, List<File>>,
  preScoreLimit: Int = Int.MAX_VALUE,
  softTimeout: Duration
): LegacyContextCollectionStrategy<File> {
  // A fresh workspace limited to root that is not shared with the other strategies; the file
  // search and the plain text search below both read through it.
  val workspaceProvider = JVMWorkspaceProvider(setOf(root), ignoredFiles = javaDirsToIgnore)
  // File search selects and reads through the same Select and Read objects that the strategy also
  // receives directly.
  val fileSearchProvider = JVMFileSearch(
    workspaceProvider = workspaceProvider,
    fileSelectProvider = JVMFileSystemProvider.Select,
    fileReadProvider = JVMFileSystemProvider.Read
  )

  // Resolves to the provider-based overload rather than back to this function, because named
  // arguments such as languageProvider match no parameter here. The configuration keeps its
  // defaults.
  return legacyJavaPackageDistanceStrategy(
    languageProvider = JVMLanguageProvider,
    fileSelectProvider = JVMFileSystemProvider.Select,
    fileReadProvider = JVMFileSystemProvider.Read,
    documentProvider = JVMDocumentProvider,
    textSearchProviderPlain = JVMTextSearchProvider.Plain(workspaceProvider),
    workspaceProvider = workspaceProvider,
    fileSearchProvider = fileSearchProvider,
    packageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
    packageCache = packageCache,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
    configuration = JavaPackageDistanceStrategyConfiguration()
  )
}

/**
 * Same wiring as the distance builder, plus a PsiJavaDeclarationsProvider over
 * JVMDocumentProvider.
 */
fun legacyJavaPackageDeclarationsStrategy(
  root: File,
  packageCache: SuspendableCache<String, List<File>>,
  preScoreLimit: Int = Int.MAX_VALUE,
  softTimeout: Duration
): LegacyContextCollectionStrategy<File> {
  val workspaceProvider = JVMWorkspaceProvider(setOf(root), ignoredFiles = javaDirsToIgnore)
  val fileSearchProvider = JVMFileSearch(
    workspaceProvider = workspaceProvider,
    fileSelectProvider = JVMFileSystemProvider.Select,
    fileReadProvider = JVMFileSystemProvider.Read
  )

  // Arguments are in a different order than in the distance call, but all of them are named, so
  // the order has no effect.
  return legacyJavaPackageDeclarationsStrategy(
    languageProvider = JVMLanguageProvider,
    fileSelectProvider = JVMFileSystemProvider.Select,
    fileReadProvider = JVMFileSystemProvider.Read,
    textSearchProviderPlain = JVMTextSearchProvider.Plain(workspaceProvider),
    workspaceProvider = workspaceProvider,
    fileSearchProvider = fileSearchProvider,
    documentProvider = JVMDocumentProvider,
    declarationsProvider = PsiJavaDeclarationsProvider(JVMDocumentProvider),
    packageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
    packageCache = packageCache,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
    configuration = JavaPackageDeclarationsStrategyConfiguration()
  )
}

/**
 * Adds RegexJavaImportsProvider and a regex text search on top of the declarations wiring.
 * searchEverywhereLimit and searchEverywhereTimeout go only into the configuration, never to a
 * provider.
 */
fun legacyJavaImportedDeclarationsStrategy(
  root: File,
  searchEverywhereLimit: Int,
  searchEverywhereTimeout: Duration,
  packageCache: SuspendableCache<String, List<File>>,
  preScoreLimit: Int = Int.MAX_VALUE,
  softTimeout: Duration
): LegacyContextCollectionStrategy<File> {
  // Built per call just as in the other builders, so two strategies never share a workspace or
  // file search instance.
  val workspaceProvider = JVMWorkspaceProvider(setOf(root), ignoredFiles = javaDirsToIgnore)
  val fileSearchProvider = JVMFileSearch(
    workspaceProvider = workspaceProvider,
    fileSelectProvider = JVMFileSystemProvider.Select,
    fileReadProvider = JVMFileSystemProvider.Read
  )

  // The Plain and Regex text search providers are separate objects built over the same workspace
  // provider.
  return legacyJavaImportedDeclarationsStrategy(
    languageProvider = JVMLanguageProvider,
    fileSelectProvider = JVMFileSystemProvider.Select,
    fileReadProvider = JVMFileSystemProvider.Read,
    workspaceProvider = workspaceProvider,
    documentProvider = JVMDocumentProvider,
    textSearchProviderPlain = JVMTextSearchProvider.Plain(workspaceProvider),
    textSearchProviderRegex = JVMTextSearchProvider.Regex(workspaceProvider),
    fileSearchProvider = fileSearchProvider,
    declarationsProvider = PsiJavaDeclarationsProvider(JVMDocumentProvider),
    packageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
    importsProvider = RegexJavaImportsProvider(JVMDocumentProvider),
    packageCache = packageCache,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
    configuration = JavaImportedDeclarationsStrategyConfiguration(
      searchEverywhereLimit = searchEverywhereLimit,
      searchEverywhereTimeout = searchEverywhereTimeout
    )
  )
}

/**
 * Takes exactly the same inputs as the imported declarations builder; only the target overload and
 * the configuration type differ.
 */
fun legacyJavaPackageAndImportedDeclarationsStrategy(
  root: File,
  searchEverywhereLimit: Int,
  searchEverywhereTimeout: Duration,
  packageCache: SuspendableCache<String, List<File>>,
  preScoreLimit: Int = Int.MAX_VALUE,
  softTimeout: Duration
): LegacyContextCollectionStrategy<File> {
  val workspaceProvider = JVMWorkspaceProvider(setOf(root), ignoredFiles = javaDirsToIgnore)
  val fileSearchProvider = JVMFileSearch(
    workspaceProvider = workspaceProvider,
    fileSelectProvider = JVMFileSystemProvider.Select,
    fileReadProvider = JVMFileSystemProvider.Read
  )

  // Same provider set as the imported declarations call, passed to the package-and-imported
  // overload.
  return legacyJavaPackageAndImportedDeclarationsStrategy(
    languageProvider = JVMLanguageProvider,
    fileSelectProvider = JVMFileSystemProvider.Select,
    fileReadProvider = JVMFileSystemProvider.Read,
    documentProvider = JVMDocumentProvider,
    textSearchProviderPlain = JVMTextSearchProvider.Plain(workspaceProvider),
    textSearchProviderRegex = JVMTextSearchProvider.Regex(workspaceProvider),
    workspaceProvider = workspaceProvider,
    fileSearchProvider = fileSearchProvider,
    declarationsProvider = PsiJavaDeclarationsProvider(JVMDocumentProvider),
    packageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
    importsProvider = RegexJavaImportsProvider(JVMDocumentProvider),
    packageCache = packageCache,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
    configuration = JavaPackageAndImportedDeclarationsStrategyConfiguration(
      searchEverywhereLimit = searchEverywhereLimit,
      searchEverywhereTimeout = searchEverywhereTimeout
    )
  )
}

/**
 * Wiring identical to the two builders above; only the overload called and the configuration type
 * differ.
 */
fun legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(
  root: File,
  searchEverywhereLimit: Int,
  searchEverywhereTimeout: Duration,
  packageCache: SuspendableCache<String, List<File>>,
  preScoreLimit: Int = Int.MAX_VALUE,
  softTimeout: Duration
): LegacyContextCollectionStrategy<File> {
  val workspaceProvider = JVMWorkspaceProvider(setOf(root), ignoredFiles = javaDirsToIgnore)
  val fileSearchProvider = JVMFileSearch(
    workspaceProvider = workspaceProvider,
    fileSelectProvider = JVMFileSystemProvider.Select,
    fileReadProvider = JVMFileSystemProvider.Read
  )

  // The trailing comma after searchEverywhereTimeout is legal in Kotlin argument lists and changes
  // nothing.
  return legacyJavaIouFileAndPackageAndImportedDeclarationsStrategy(
    languageProvider = JVMLanguageProvider,
    fileSelectProvider = JVMFileSystemProvider.Select,
    fileReadProvider = JVMFileSystemProvider.Read,
    documentProvider = JVMDocumentProvider,
    textSearchProviderPlain = JVMTextSearchProvider.Plain(workspaceProvider),
    textSearchProviderRegex = JVMTextSearchProvider.Regex(workspaceProvider),
    workspaceProvider = workspaceProvider,
    fileSearchProvider = fileSearchProvider,
    declarationsProvider = PsiJavaDeclarationsProvider(JVMDocumentProvider),
    packageProvider = RegexJavaPackageProvider(JVMDocumentProvider),
    importsProvider = RegexJavaImportsProvider(JVMDocumentProvider),
    packageCache = packageCache,
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
    configuration = JavaIouFileAndPackageAndImportedDeclarationsStrategyConfiguration(
      searchEverywhereLimit = searchEverywhereLimit,
      searchEverywhereTimeout = searchEverywhereTimeout,
    )
  )
}

/**
 * Factory function named after the class it returns. The inner call reaches the class rather than
 * recursing, because its named arguments do not fit this function's parameters. Unlike the
 * strategies, its workspace provider is built without ignoredFiles, and no package cache or
 * timeout is involved.
 */
fun JavaAiOneLineCompletionTask(
  root: File,
  encoder: TextEncoder
): JavaAiOneLineCompletionTask<File, File> = JavaAiOneLineCompletionTask(
  documentProvider = JVMDocumentProvider,
  workspaceProvider = JVMWorkspaceProvider(setOf(root)),
  fileSelectProvider = JVMFileSystemProvider.Select,
  encoder = encoder
)
