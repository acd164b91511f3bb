package ai.grazie.model.task.library.v2.chat

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

public object ResharperAIChatTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("resharper-chat-task")

    public object Schema : ChatTaskSchemaDescriptor {
        // Same attributes as the plain chat task; only the task name differs.
        override val all: List<AttributeDescriptor.Json<out Any>> = listOf(history, functions)
    }

    public fun default(history: TasksChat, functions: List<String>): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build(ResharperAIChatTaskDefaultClosure(history, functions)))
}
