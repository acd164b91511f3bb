/*
 * Wraps the directory repomap strategy in the legacy strategy interface. The strategy looks up its
 * settings by name in an untyped map and falls back to defaults when needed. It then builds the
 * strategy with directoryRepomapStrategy and hands it to LegacyContextCollectionStrategyDelegate
 * together with the score limit and soft timeout.
 */
package ai.grazie.code.features.repomap.completion.context.strategy

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.WorkspaceProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlin.time.Duration

fun <Path, Document> legacyDirectoryRepomapStrategy(
	fileSystemProviderSelect: FileSystemProvider.Select<Path>,
	fileSystemProviderRead: FileSystemProvider.Read<Path>,
	workspaceProvider: WorkspaceProvider<Path>,
	referenceProvider: ReferenceProvider<Path, SyntaxNode>,
	resolveProvider: ResolveProvider<Path>,
	documentProvider: DocumentProvider<Path, Document>,
	preScoreLimit: Int,
	softTimeout: Duration,
	configurations: Map<String, Any> = emptyMap()
): LegacyContextCollectionStrategy<Path> {
	// The name is both the lookup key in configurations and the delegate's name, so a caller must
	// store settings under this exact string.
	val name = "DirectoryRepomap"
	// With the default empty map this prints a warning and uses the
	// DirectoryRepomapStrategyConfiguration defaults.
	val configuration = configurations.effectiveConfiguration(name, DirectoryRepomapStrategyConfiguration())
	val strategy = directoryRepomapStrategy(
		fileSystemProviderSelect = fileSystemProviderSelect,
		fileSystemProviderRead = fileSystemProviderRead,
		workspaceProvider = workspaceProvider,
		referenceProvider = referenceProvider,
		resolveProvider = resolveProvider,
		documentProvider = documentProvider,
		configuration = configuration
	)
	// preScoreLimit is used both as scoreLimit and inside the description, so a value of 20 reads
	// "top-20 files".
	return LegacyContextCollectionStrategyDelegate(
		name = name,
		description = "Builds RepoMap using files in the current directory, provides top-$preScoreLimit files using PageRank",
		delegate = strategy,
		scoreLimit = preScoreLimit,
		softTimeout = softTimeout,
	)
}

// Falls back to the default when the entry is missing or of another type.
private inline fun <reified Configuration> Map<String, Any>.effectiveConfiguration(
	name: String,
	default: Configuration,
): Configuration {
	val configuration = get(name)
	return when {
		configuration == null -> {
			println("WARNING: No configuration for $name, using default")
			default
		}
		// The reified type parameter lets this run-time type check work. An entry of any other
		// class is rejected with a warning instead of being cast.
		configuration !is Configuration -> {
			println("WARNING: Configuration for $name is not a ${Configuration::class.simpleName}, using default")
			default
		}
		else -> configuration
	}
}
