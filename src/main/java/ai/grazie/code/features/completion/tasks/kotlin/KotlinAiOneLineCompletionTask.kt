package ai.grazie.code.features.completion.tasks.kotlin

import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.task.library.code.CodeOneLineCompleteTask
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider

/** One-line completion of Kotlin code. */
class KotlinAiOneLineCompletionTask<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
) : AiCompletionTask<Path, Document>(documentProvider, workspaceProvider, fileSystemProvider, CodeOneLineCompleteTask.name.tag(CodeOneLineCompleteTask.Jet.Kotlin.tag))
