// Stand-in for the outside agent framework's LLM write session (ai.solromex.agents.core): parsing a reply into
// structured data.
package ai.solromex.agents.core.agent.session

import ai.solromex.prompt.executor.model.StructureFixingParser
import ai.solromex.prompt.message.Message
import ai.solromex.prompt.structure.StructuredRequestConfig
import ai.solromex.prompt.structure.StructuredResponse
import kotlinx.serialization.SerializationException

class AIAgentLLMWriteSession {
    /** Decodes the reply's JSON content; when that fails and a [fixingParser] is given, decodes its fixed text. */
    suspend fun <T> parseResponseToStructuredResponse(
        response: Message.Assistant,
        config: StructuredRequestConfig<T>,
        fixingParser: StructureFixingParser?,
    ): StructuredResponse<T> {
        val text = try {
            return StructuredResponse(config.json.decodeFromString(config.serializer, response.content))
        } catch (e: SerializationException) {
            fixingParser?.fix(response.content) ?: throw e
        }
        return StructuredResponse(config.json.decodeFromString(config.serializer, text))
    }
}
