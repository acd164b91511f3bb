/*
 * Wires Python code-completion parts to the local JVM file system, each scoped to one root
 * directory through a JVMWorkspaceProvider. pythonContextCollectionStrategies builds two legacy
 * context-collection strategies: one for imported modules and packages, and one that also takes a
 * declarations provider and declaration options. Both get the same search cache and timeouts. The
 * root-based strategy and task functions are adapters that fill the generic overloads and
 * constructors with the JVM document, language, file-system and file-search providers, and wrap
 * timeouts and options into configuration objects.
 */
package ai.grazie.code.features.python.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.python.PythonAiMultiLineCompletionTask
import ai.grazie.code.features.completion.tasks.python.PythonAiOneLineCompletionTask
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.features.python.completion.context.providers.PythonImportsProvider
import ai.grazie.code.features.python.completion.context.strategy.PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration
import ai.grazie.code.features.python.completion.context.strategy.PythonImportedModulesAndPackagesStrategyConfiguration
import ai.grazie.code.features.python.completion.context.strategy.legacyPythonImportedModulesAndPackagesDeclarationsStrategy
import ai.grazie.code.features.python.completion.context.strategy.legacyPythonImportedModulesAndPackagesStrategy
import ai.grazie.code.features.python.completion.providers.PsiPythonDeclarationsProvider
import ai.grazie.code.features.python.completion.providers.PsiPythonImportsProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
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
 * Returns a two-element list with the imports strategy first and the declarations strategy second.
 * Both use the 1 second search-everywhere timeout, a 300 ms soft timeout and the default
 * preScoreLimit of Int.MAX_VALUE.
 */
public fun pythonContextCollectionStrategies(root: File): List<LegacyContextCollectionStrategy<File>> {
	val searchEverywhereTimeout = 1.seconds
	// Shared between both strategies so file lookups for the same import are reused
	val searchCache: SuspendableCache<PythonImportsProvider.ImportedQualifiedName, List<File>> =
		Caching.suspendable(10_000)
	return listOf(
		legacyPythonImportedModulesAndPackagesStrategy(root, searchEverywhereTimeout, searchCache, softTimeout = 300.milliseconds),
		legacyPythonImportedModulesAndPackagesDeclarationsStrategy(
			root,
			searchEverywhereTimeout,
			PythonDeclarationsProvider.DeclarationOptions(),
			searchCache,
			softTimeout = 300.milliseconds
		)
	)
}

/**
 * Has the same name as the task class, so callers can build a task from just a root and an
 * encoder. The four-argument call inside resolves to the class constructor, not back to this
 * function.
 */
public fun PythonAiOneLineCompletionTask(root: File, encoder: TextEncoder): PythonAiOneLineCompletionTask<File, File> {
	val workspaceProvider = JVMWorkspaceProvider(setOf(root))
	return PythonAiOneLineCompletionTask(JVMDocumentProvider, workspaceProvider, JVMFileSystemProvider.Select, encoder)
}

/**
 * Multi-line counterpart of the one-line factory above, built from the same JVM providers. Each
 * call creates its own workspace provider for root.
 */
public fun PythonAiMultiLineCompletionTask(root: File, encoder: TextEncoder): PythonAiMultiLineCompletionTask<File, File> {
	val workspaceProvider = JVMWorkspaceProvider(setOf(root))
	return PythonAiMultiLineCompletionTask(JVMDocumentProvider, workspaceProvider, JVMFileSystemProvider.Select, encoder)
}

/**
 * Only searchEverywhereTimeout goes into the configuration object. softTimeout and preScoreLimit
 * reach the generic overload as separate arguments.
 */
public fun legacyPythonImportedModulesAndPackagesStrategy(
	root: File,
	searchEverywhereTimeout: Duration,
	searchCache: SuspendableCache<PythonImportsProvider.ImportedQualifiedName, List<File>>,
	preScoreLimit: Int = Int.MAX_VALUE,
	softTimeout: Duration
): LegacyContextCollectionStrategy<File> {
	// Each call creates a fresh workspace provider, so the two strategies made by
	// pythonContextCollectionStrategies do not share one; only the search cache is shared. The
	// same instance is passed both as workspaceProvider and into JVMFileSearch, so both work on
	// the same single-root workspace.
	val workspaceProvider = JVMWorkspaceProvider(setOf(root))
	return legacyPythonImportedModulesAndPackagesStrategy(
		languageProvider = JVMLanguageProvider,
		selectFileSystemProvider = JVMFileSystemProvider.Select,
		readFileSystemProvider = JVMFileSystemProvider.Read,
		documentProvider = JVMDocumentProvider,
		workspaceProvider = workspaceProvider,
		fileSearchProvider = JVMFileSearch(workspaceProvider, JVMFileSystemProvider.Select, JVMFileSystemProvider.Read),
		importsProvider = PsiPythonImportsProvider(JVMDocumentProvider),
		searchCache = searchCache,
		preScoreLimit = preScoreLimit,
		softTimeout = softTimeout,
		configuration = PythonImportedModulesAndPackagesStrategyConfiguration(
			searchEverywhereTimeout = searchEverywhereTimeout
		)
	)
}

/**
 * Differs from the imports-only strategy by adding a PSI declarations provider and by carrying
 * declarationOptions in the configuration next to the search timeout.
 */
public fun legacyPythonImportedModulesAndPackagesDeclarationsStrategy(
	root: File,
	searchEverywhereTimeout: Duration,
	declarationOptions: PythonDeclarationsProvider.DeclarationOptions,
	searchCache: SuspendableCache<PythonImportsProvider.ImportedQualifiedName, List<File>>,
	preScoreLimit: Int = Int.MAX_VALUE,
	softTimeout: Duration
): LegacyContextCollectionStrategy<File> {
	// As above, this one workspace provider is shared by the strategy and its JVMFileSearch, but
	// not with any other strategy.
	val workspaceProvider = JVMWorkspaceProvider(setOf(root))
	return legacyPythonImportedModulesAndPackagesDeclarationsStrategy(
		languageProvider = JVMLanguageProvider,
		selectFileSystemProvider = JVMFileSystemProvider.Select,
		readFileSystemProvider = JVMFileSystemProvider.Read,
		documentProvider = JVMDocumentProvider,
		workspaceProvider = workspaceProvider,
		fileSearchProvider = JVMFileSearch(workspaceProvider, JVMFileSystemProvider.Select, JVMFileSystemProvider.Read),
		importsProvider = PsiPythonImportsProvider(JVMDocumentProvider),
		declarationsProvider = PsiPythonDeclarationsProvider(JVMDocumentProvider),
		searchCache = searchCache,
		preScoreLimit = preScoreLimit,
		softTimeout = softTimeout,
		configuration = PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration(
			searchEverywhereTimeout = searchEverywhereTimeout,
			declarationOptions = declarationOptions
		)
	)
}
