/*
 * Describes the code assistant chat task, whose schema adds a product attribute to the history and
 * functions attributes that the other chat schemas also list. default passes product, history and
 * the function list to TaskParameters.build inside a closure object and tags the call with the
 * shared v2 Default tag.
 */
package ai.grazie.model.task.library.v2.chat

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

public object CodeAIAssistantTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-ai-assistant")

    public object Schema : ChatTaskSchemaDescriptor {
        public val product: CodeAIAssistantProductAttr = CodeAIAssistantProductAttr("product")

        // Unlike the plain chat schemas, this one lists three attributes, with product last.
        override val all: List<AttributeDescriptor.Json<out Any>> = listOf(history, functions, product)
    }

    public fun default(
        product: CodeAIAssistantProduct,
        history: TasksChat,
        functions: List<String>,
    ): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build(CodeAIAssistantTaskDefaultClosure(product, history, functions)))
}
