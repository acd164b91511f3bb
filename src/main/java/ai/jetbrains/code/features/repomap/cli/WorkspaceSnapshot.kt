package ai.jetbrains.code.features.repomap.cli

import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.filter.toExcludingTraversalFilter
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.files.model.traverseAllFilesUnder
import ai.solromex.rag.base.files.JVMFileSystemProvider
import java.nio.file.Path
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

/** The files of a project, taken once, and the workspace they were taken from. */
class WorkspaceSnapshot(
    val root: Path,
    val workspaceProvider: WorkspaceProvider<Path>,
    val files: List<Path>,
)

/**
 * The files under [project] that neither its top-level dot-ignore files nor [pathsToIgnore] (matched against the
 * path relative to the project) leave out. Blocks the calling thread while it walks the project.
 */
fun buildWorkspaceSnapshot(project: Path, pathsToIgnore: Regex): WorkspaceSnapshot = runBlocking {
    val roots = setOf(project)
    /**
     * A path is kept only if both the dot-ignore filter and the pathsToIgnore filter keep it.
     */
    val filter = createTopLevelDotIgnoreFilter(roots, JVMFileSystemProvider.ReadOnly).toTraversalFilter() and
        pathsToIgnore.toExcludingTraversalFilter(roots)
    /**
     * The walk is collected into a fixed list, so files added or removed on disk later are not
     * seen through this snapshot.
     */
    val files = traverseAllFilesUnder(roots, JVMFileSystemProvider.ReadOnly, filter).toList()
    /**
     * The workspace provider gets the same filter, so searches through it skip the same paths as
     * files does.
     */
    WorkspaceSnapshot(project, JVMWorkspaceProvider(roots, filter), files)
}
