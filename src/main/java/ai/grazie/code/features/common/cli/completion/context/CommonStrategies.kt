/*
 * Builds the SimilarFiles and RecentFiles strategies over one workspace, whose filter joins the
 * top-level dot-ignore files with the optional path regex. Both path collectors pass each path
 * through isCandidate, which keeps only other files of the queried languages that are under the
 * size limit. SimilarFiles walks outward from the caret file's directory and leaves the ordering
 * to an IoU picker over encoder tokens. RecentFiles reads the activity listing files in name order
 * and resolves each listed line against the root. The activity directory is checked only when
 * RecentFiles collects, so a missing directory fails at that point rather than at construction.
 */
package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FullFileExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.FilteredFileCollector
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.picker.iouContextPicker
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.features.common.completion.context.strategy.legacyPathStrategy
import ai.grazie.code.features.common.completion.distinct
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.filter.toExcludingTraversalFilter
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.files.model.traverseAllProjectFilesFrom
import ai.grazie.model.nlp.encoder.TextEncoder
import ai.solromex.rag.base.files.JVMFileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import java.nio.file.Path
import kotlin.io.path.isRegularFile
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.readLines
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter

/**
 * Passed to both strategies as the limit on the caret file's length.
 */
private const val CURRENT_FILE_LENGTH_LIMIT = 65_536
/**
 * Files of 102400 bytes or more are never candidates.
 */
private const val FILE_SIZE_LIMIT = 100L * 1024
/**
 * Window, in characters, given to the IoU picker.
 */
private const val CARET_WINDOW = 2048

/**
 * The strategies every language offers. Both take whole files of [queriedLanguages] under [root]
 * (not dot-ignored, not matching [pathsToIgnore], never the caret's own file):
 * - `SimilarFiles`: the files nearest to the caret's file (at most 1000, for at most a second),
 *   ordered by the overlap of their [encoder] tokens with the 2048 characters before the caret;
 * - `RecentFiles`: the files listed in [editorActivityMockDataDir], most recent first.
 * Building them reads no file. None takes a configuration from [configurations].
 */
@Suppress("UNUSED_PARAMETER")
fun commonContextCollectionStrategies(
    queriedLanguages: LanguageSet,
    pathsToIgnore: Regex?,
    root: Path,
    editorActivityMockDataDir: Path?,
    configurations: Map<String, Any?>,
    encoder: TextEncoder,
): List<LegacyContextCollectionStrategy<Path>> {
    // Both strategies get this one workspace, so its dot-ignore filter is made once and shared.
    val workspace = commonWorkspace(root, pathsToIgnore)
    // SimilarFiles keeps at most 1000 scored files, while RecentFiles passes no pre-score limit;
    // each has a soft timeout of one second.
    return listOf(
        LegacyContextCollectionStrategyDelegate(
            name = "SimilarFiles",
            description = "Files of the language nearest to the current one, ordered by their token overlap with the code before the caret",
            delegate = ContextCollectionStrategy(
                contextCollector = PathContextCollector(NearbyFilesPathCollector(workspace, queriedLanguages), FullFileExtractor(JVMDocumentProvider)),
                chunkMergers = emptyList(),
                contextPickers = listOf(iouContextPicker(CARET_WINDOW) { text -> encoder.encode(text).toSet() }),
                workspaceProvider = workspace,
                documentProvider = JVMDocumentProvider,
                configuration = ContextCollectionStrategy.Configuration(CURRENT_FILE_LENGTH_LIMIT),
            ),
            scoreLimit = 1000,
            softTimeout = 1.seconds,
        ),
        legacyPathStrategy(
            name = "RecentFiles",
            description = "Files of the language most recently opened in the editor, as listed in the editor activity directory",
            pathCollector = RecentFilesPathCollector(root, editorActivityMockDataDir, queriedLanguages),
            extractor = FullFileExtractor(JVMDocumentProvider),
            workspaceProvider = workspace,
            documentProvider = JVMDocumentProvider,
            currentFileLengthLimit = CURRENT_FILE_LENGTH_LIMIT,
            preScoreLimit = Int.MAX_VALUE,
            softTimeout = 1.seconds,
        ),
    )
}

/** The files under [root]; the dot-ignore files are read at the first check, not here. */
private fun commonWorkspace(root: Path, pathsToIgnore: Regex?): WorkspaceProvider<Path> {
    val roots = setOf(root)
    // Filled by the first filter check that finds it null, using the file system that this check
    // receives.
    var dotIgnore: TraversalFilter<Path>? = null
    // Without a regex, every path passes this half of the filter.
    val regex = pathsToIgnore?.toExcludingTraversalFilter(roots) ?: TraversalFilter.any()
    val filter = TraversalFilter<Path> { path, fs ->
        val ignore = dotIgnore ?: createTopLevelDotIgnoreFilter(roots, fs).toTraversalFilter().also { dotIgnore = it }
        // A path must pass both filters, and the regex is checked only when the dot-ignore filter
        // shows the path.
        ignore.show(path, fs) && regex.show(path, fs)
    }
    return JVMWorkspaceProvider(roots, filter)
}

/**
 * The size check reads the file system and comes last, so it runs only for other files of a
 * queried language. A 102399-byte file passes; a 102400-byte file does not.
 */
private suspend fun isCandidate(path: Path, origin: Path, languages: LanguageSet): Boolean =
    path != origin && JVMLanguageProvider.language(path) in languages && JVMFileSystemProvider.ReadOnly.size(path) < FILE_SIZE_LIMIT

/** The project's files, from the caret file's directory outwards (its subdirectories, then its parents'). */
private class NearbyFilesPathCollector(
    private val workspace: WorkspaceProvider<Path>,
    private val languages: LanguageSet,
) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // An origin without a parent gives no paths.
        val dir = origin.parent ?: return
        // Each path that passes isCandidate is emitted as soon as it is found, with the origin
        // name SimilarFiles.
        traverseAllProjectFilesFrom(listOf(dir), JVMFileSystemProvider.ReadOnly, workspace)
            .filter { isCandidate(it, origin, languages) }
            .collect { emit(ContextPath(it, "SimilarFiles")) }
    }
}

/**
 * The files that the editor-activity directory lists: each of its files (by name) holds paths
 * relative to [root], one a line, most recent first.
 */
private class RecentFilesPathCollector(
    private val root: Path,
    private val editorActivityDir: Path?,
    private val languages: LanguageSet,
) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // A null directory throws IllegalArgumentException here, at collection, and the message
        // names the command-line option.
        val dir = requireNotNull(editorActivityDir) { "RecentFiles needs the editor activity directory (--editor-activity-dir)" }
        // Listing files are read in file-name order. Their lines are trimmed, blank lines are
        // dropped, and each line is resolved against root and normalized, so " src/A.kt " gives
        // root/src/A.kt.
        val listed = dir.listDirectoryEntries().filter { it.isRegularFile() }.sortedBy { it.fileName.toString() }
            .flatMap { it.readLines() }.map { it.trim() }.filter { it.isNotEmpty() }
            .map { root.resolve(it).normalize() }
        // The outer collector, to which the inner collector forwards accepted paths.
        val contextPaths = this
        // The origin is also compared after normalizing, because listed paths are normalized while
        // isCandidate compares them as given.
        val candidates = FlowCollector<Path> { if (it != origin.normalize() && isCandidate(it, origin, languages)) contextPaths.emit(ContextPath(it, "RecentFiles")) }
        // Repeated listed paths are dropped by distinct, and the rest are collected by a
        // FilteredFileCollector that wraps candidates on the read-only file system.
        listed.asFlow().distinct().collect(FilteredFileCollector(candidates, JVMFileSystemProvider.ReadOnly))
    }
}
