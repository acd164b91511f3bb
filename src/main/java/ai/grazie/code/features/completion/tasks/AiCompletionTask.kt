package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.library.code.CodeMultiLineCompleteTask
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow

/**
 * A code-completion task: builds the call of the model library's completion task [id] for a caret
 * in a file, with the prefix, suffix, path relative to the workspace root and the collected
 * contexts, within the character budget. It only builds the call; nothing here sends it.
 */
abstract class AiCompletionTask<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
    val id: TaskID,
) {
    /** Null when the file's text cannot be read. */
    suspend fun call(path: Path, offset: Int, context: Flow<CollectedContext<Path>>): TaskCall? {
        @Suppress("DEPRECATION")
        val schema = CodeMultiLineCompleteTask.Jet.Schema
        // A null result from the preparation means no call is built.
        val parameters = prepareCompleteJetParams(
            documentProvider, path, offset, context,
            schema.prefix, schema.suffix, schema.filepath, schema.context,
            toRelativeFilePath = ::relativePath,
        ) ?: return null
        return TaskCall(id, parameters)
    }

    /**
     * This is null when no workspace root contains the path.
     */
    private suspend fun relativePath(path: Path): String? =
        workspaceProvider.findWorkspaceRoot(path)?.let { fileSystemProvider.relativize(it, path) }
}
