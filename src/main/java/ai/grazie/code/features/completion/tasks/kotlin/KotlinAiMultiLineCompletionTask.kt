@file:Suppress("DEPRECATION")

package ai.grazie.code.features.completion.tasks.kotlin

import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.task.library.code.CodeMultiLineCompleteTask
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider

/** Multi-line completion of Kotlin code (the Jet Kotlin tag of the multi-line task). */
class KotlinAiMultiLineCompletionTask<Path, Document>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
) : AiCompletionTask<Path, Document>(documentProvider, workspaceProvider, fileSystemProvider, CodeMultiLineCompleteTask.name.tag(CodeMultiLineCompleteTask.Jet.Kotlin.Default.tag))
