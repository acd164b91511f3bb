/*
 * Builds Python code-completion components for one project root on the JVM file system: two
 * context-collection strategies, plus one-line and multi-line completion tasks. Each factory that
 * takes a path wraps the root in a one-element set and uses the read-only file system provider. It
 * also builds a workspace provider whose traversal skips files matched by top-level dot-ignore
 * files under that root, then passes all of these to the library constructor or overload of the
 * same name. pythonContextCollectionStrategies calls the two strategy factories with one shared
 * cache and shared timeouts.
 */
package ai.grazie.code.features.python.cli.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.python.PythonAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.python.PythonAiOneLineCompletionTask
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.features.python.completion.context.strategy.PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration
import ai.grazie.code.features.python.completion.context.strategy.legacyPythonImportedModulesAndPackagesDeclarationsStrategy
import ai.grazie.code.features.python.completion.context.strategy.PythonImportedModulesAndPackagesStrategyConfiguration
import ai.grazie.code.features.python.completion.context.strategy.legacyPythonImportedModulesAndPackagesStrategy
import ai.grazie.code.features.python.completion.providers.PsiPythonDeclarationsProvider
import ai.grazie.code.features.python.completion.providers.PsiPythonImportsProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.files.model.search.scan.ScanFileSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.JVMFileSystemProvider

import java.nio.file.Path
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Returns the imports strategy first and the declarations strategy second. Each call below builds
 * its own workspace and file search providers, so the two strategies share only the cache and the
 * timeout values created here.
 */
suspend fun pythonContextCollectionStrategies(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
): List<LegacyContextCollectionStrategy<Path>> {
    // Given to both strategy configurations as their searchEverywhereTimeout.
    val searchEverywhereTimeout = 1.seconds
    // One cache instance goes to both strategies, so paths that one strategy stores for an
    // imported qualified name can be read by the other. The cache is created anew on every call,
    // so strategies from separate calls never share entries. It is sized for 10,000 entries.
    val searchCache = Caching.suspendable<ImportedQualifiedName, List<Path>>(capacity = 10_000)
    // Passed directly to both strategy factories, outside their configuration objects.
    val softTimeout = 300.milliseconds

    return listOf(
        legacyPythonImportedModulesAndPackagesStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereTimeout = searchEverywhereTimeout,
            searchCache = searchCache,
            softTimeout = softTimeout,
        ),
        legacyPythonImportedModulesAndPackagesDeclarationsStrategy(
            root = root,
            syntaxNodeProvider = syntaxNodeProvider,
            searchEverywhereTimeout = searchEverywhereTimeout,
            declarationOptions = PythonDeclarationsProvider.DeclarationOptions(),
            searchCache = searchCache,
            softTimeout = softTimeout,
        ),
    )
}

/**
 * This factory has the same name as the task class. The inner call uses named provider arguments
 * that this function lacks, so it resolves to the class constructor rather than recursing.
 */
suspend fun PythonAiOneLineCompletionTask(
    root: Path,
): PythonAiOneLineCompletionTask<Path, Path> {
    val roots = setOf(root)
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly
    // The ignore filter is built from the same roots set and read-only provider, so only ignore
    // files at the top level of this root affect traversal.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = roots,
        traversalFilter = createTopLevelDotIgnoreFilter(roots, fileSystemProvider).toTraversalFilter(),
    )

    return PythonAiOneLineCompletionTask(
        documentProvider = JVMDocumentProvider,
        workspaceProvider = workspaceProvider,
        fileSystemProvider = fileSystemProvider,
    )
}

/**
 * Built the same way as the one-line factory; only the returned task type differs.
 */
suspend fun PythonAiMultiLineCompletionTask(
    root: Path,
): PythonAiMultiLineCompletionTask<Path, Path> {
    val roots = setOf(root)
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly
    val workspaceProvider = JVMWorkspaceProvider(
        roots = roots,
        traversalFilter = createTopLevelDotIgnoreFilter(roots, fileSystemProvider).toTraversalFilter(),
    )

    return PythonAiMultiLineCompletionTask(
        documentProvider = JVMDocumentProvider,
        workspaceProvider = workspaceProvider,
        fileSystemProvider = fileSystemProvider,
    )
}

/**
 * Path-based overload. The inner call passes languageProvider and other provider arguments this
 * function does not declare, so it resolves to the imported overload. preScoreLimit defaults to
 * Int.MAX_VALUE and concurrency to -1; both are forwarded unchanged.
 */
suspend fun legacyPythonImportedModulesAndPackagesStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereTimeout: Duration,
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
    concurrency: Int = -1,
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly
    val workspaceProvider = JVMWorkspaceProvider(
        roots = roots,
        traversalFilter = createTopLevelDotIgnoreFilter(roots, fileSystemProvider).toTraversalFilter(),
    )

    // The scanning file search provider uses the same file system and workspace providers, so
    // searches see only files that pass the traversal filter. Imports are read through the
    // caller's syntaxNodeProvider.
    return legacyPythonImportedModulesAndPackagesStrategy(
        languageProvider = JVMLanguageProvider,
        fileSystemProvider = fileSystemProvider,
        documentProvider = JVMDocumentProvider,
        workspaceProvider = workspaceProvider,
        fileSearchProvider = ScanFileSearchProvider(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        importsProvider = PsiPythonImportsProvider(
            documentProvider = JVMDocumentProvider,
            languageProvider = JVMLanguageProvider,
            syntaxNodeProvider = syntaxNodeProvider,
        ),
        searchCache = searchCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = PythonImportedModulesAndPackagesStrategyConfiguration(
            searchEverywhereTimeout = searchEverywhereTimeout,
            concurrency = concurrency,
        ),
    )
}

/**
 * Mirrors the imports overload but adds a declarations provider and declarationOptions. It has no
 * concurrency parameter, so its configuration receives only the timeout and the options.
 */
suspend fun legacyPythonImportedModulesAndPackagesDeclarationsStrategy(
    root: Path,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    searchEverywhereTimeout: Duration,
    declarationOptions: PythonDeclarationsProvider.DeclarationOptions,
    searchCache: SuspendableCache<ImportedQualifiedName, List<Path>>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    val roots = setOf(root)
    val fileSystemProvider = JVMFileSystemProvider.ReadOnly
    val workspaceProvider = JVMWorkspaceProvider(
        roots = roots,
        traversalFilter = createTopLevelDotIgnoreFilter(roots, fileSystemProvider).toTraversalFilter(),
    )

    // The imports and declarations providers share the caller's syntaxNodeProvider and
    // JVMDocumentProvider. Only the imports provider also gets the language provider.
    return legacyPythonImportedModulesAndPackagesDeclarationsStrategy(
        languageProvider = JVMLanguageProvider,
        fileSystemProvider = fileSystemProvider,
        documentProvider = JVMDocumentProvider,
        workspaceProvider = workspaceProvider,
        fileSearchProvider = ScanFileSearchProvider(
            fileSystemProvider = fileSystemProvider,
            workspaceProvider = workspaceProvider,
        ),
        importsProvider = PsiPythonImportsProvider(
            documentProvider = JVMDocumentProvider,
            languageProvider = JVMLanguageProvider,
            syntaxNodeProvider = syntaxNodeProvider,
        ),
        declarationsProvider = PsiPythonDeclarationsProvider(
            documentProvider = JVMDocumentProvider,
            syntaxNodeProvider = syntaxNodeProvider,
        ),
        searchCache = searchCache,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration(
            searchEverywhereTimeout = searchEverywhereTimeout,
            declarationOptions = declarationOptions,
        ),
    )
}
