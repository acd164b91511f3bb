package ai.grazie.model.task.library.v2.chat

import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.mpp.TaskJsExport
import ai.grazie.utils.attributes.AttributeDescriptor
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@TaskJsExport
@Serializable
enum class TasksChatRole { User, Assistant, FunctionCall, FunctionResponse }

/** One message of a chat; the concrete classes fix their [role]. */
@TaskJsExport
@Serializable
sealed class TasksChatMessage {
    abstract val role: TasksChatRole
}

@TaskJsExport
@Serializable
data class TasksChat(val messages: List<TasksChatMessage>)

/** The product a code assistant chat runs in. */
@TaskJsExport
@Serializable
data class CodeAIAssistantProduct(val name: String)

class CodeAIAssistantProductAttr(name: String) :
    AttributeDescriptor.Json<CodeAIAssistantProduct>(name, CodeAIAssistantProduct.serializer())

/** The attributes every chat task takes: the chat so far and the functions the model may call. */
interface ChatTaskSchemaDescriptor : TaskSchemaDescriptor {
    /**
     * Defaults shared by every chat schema, under the keys "history" and "functions"; a schema may
     * override either.
     */
    val history: AttributeDescriptor.Json<TasksChat> get() = History
    val functions: AttributeDescriptor.Json<List<String>> get() = Functions

    override val all: List<AttributeDescriptor.Json<out Any>>

    /**
     * Private, so these shared descriptors are reached only through history and functions.
     */
    private companion object {
        val History = AttributeDescriptor.Json("history", TasksChat.serializer())
        val Functions = AttributeDescriptor.Json("functions", ListSerializer(String.serializer()))
    }
}
