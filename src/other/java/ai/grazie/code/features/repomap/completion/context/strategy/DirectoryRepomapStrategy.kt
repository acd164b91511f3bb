/*
 * Builds the directory-based repomap strategy for completion context out of the given providers
 * and configuration. A DirectoryRepomapPathCollector picks candidate paths using the file-system,
 * workspace, reference and resolve providers. A FullFileExtractor then turns each path into
 * whole-file context through the document provider. No chunk mergers run, and allContextPicker is
 * the only picker. The configuration object is split into path-collector settings and common
 * strategy settings.
 */
package ai.grazie.code.features.repomap.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.repomap.completion.context.path.DirectoryRepomapPathCollector
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.WorkspaceProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * The same workspaceProvider and documentProvider go to both the inner collector and the outer
 * strategy, so both see the same workspace and documents.
 */
fun <Path, Document> directoryRepomapStrategy(
	fileSystemProviderSelect: FileSystemProvider.Select<Path>,
	fileSystemProviderRead: FileSystemProvider.Read<Path>,
	workspaceProvider: WorkspaceProvider<Path>,
	referenceProvider: ReferenceProvider<Path, SyntaxNode>,
	resolveProvider: ResolveProvider<Path>,
	documentProvider: DocumentProvider<Path, Document>,
	configuration: DirectoryRepomapStrategyConfiguration,
) = ContextCollectionStrategy(
	contextCollector = PathContextCollector(
		pathCollector = DirectoryRepomapPathCollector(
			fileSystemProviderSelect = fileSystemProviderSelect,
			fileSystemProviderRead = fileSystemProviderRead,
			workspace = workspaceProvider,
			referenceProvider= referenceProvider,
			resolveProvider = resolveProvider,
			configuration = configuration.getPathCollectorConfiguration(),
		),
		fileExtractor = FullFileExtractor(documentProvider = documentProvider),
	),
	chunkMergers = listOf(),
	contextPickers = listOf(
		allContextPicker()
	),
	workspaceProvider = workspaceProvider,
	documentProvider = documentProvider,
	configuration = configuration.getCommonStrategyConfiguration(),
)
