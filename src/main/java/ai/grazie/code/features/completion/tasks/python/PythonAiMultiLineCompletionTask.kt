@file:Suppress("DEPRECATION")

package ai.grazie.code.features.completion.tasks.python

import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.task.library.code.CodeMultiLineCompleteTask
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider

/** Multi-line completion of Python code (the Jet Python tag of the multi-line task). */
class PythonAiMultiLineCompletionTask<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
) : AiCompletionTask<Path, Document>(documentProvider, workspaceProvider, fileSystemProvider, CodeMultiLineCompleteTask.name.tag(CodeMultiLineCompleteTask.Jet.Python.Default.tag))
