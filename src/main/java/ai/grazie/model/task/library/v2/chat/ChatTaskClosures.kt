/*
 * Fills a task parameters builder with a chat task's inputs: the history and function names, under
 * the attribute descriptors of the task's schema. Each subclass fixes the schema to one task, and
 * the assistant one also adds the product.
 */
package ai.grazie.model.task.library.v2.chat

import ai.grazie.model.task.exec.TaskParameters

/** Adds the chat so far and the callable functions under the names of [schema]. */
internal open class ChatTaskDefaultClosure(
    private val schema: ChatTaskSchemaDescriptor,
    private val history: TasksChat,
    private val functions: List<String>,
) : (TaskParameters.Builder) -> Unit {
    override fun invoke(builder: TaskParameters.Builder) {
        builder.add(schema.history, history)
        builder.add(schema.functions, functions)
    }
}

internal class GrazieAIChatTaskDefaultClosure(history: TasksChat, functions: List<String>) :
    ChatTaskDefaultClosure(GrazieAIChatTask.Schema, history, functions)

internal class ResharperAIChatTaskDefaultClosure(history: TasksChat, functions: List<String>) :
    ChatTaskDefaultClosure(ResharperAIChatTask.Schema, history, functions)

internal class CodeAIAssistantTaskDefaultClosure(
    private val product: CodeAIAssistantProduct,
    history: TasksChat,
    functions: List<String>,
) : ChatTaskDefaultClosure(CodeAIAssistantTask.Schema, history, functions) {
    override fun invoke(builder: TaskParameters.Builder) {
        // Added before history and functions, so in the insertion-ordered builder the product
        // comes first.
        builder.add(CodeAIAssistantTask.Schema.product, product)
        super.invoke(builder)
    }
}
