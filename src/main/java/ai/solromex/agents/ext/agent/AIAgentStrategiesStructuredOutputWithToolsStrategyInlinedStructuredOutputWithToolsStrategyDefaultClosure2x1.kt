/*
 * Parses a captured assistant response into structured data, using the LLM write session supplied
 * when the function is invoked. Only the data part of the parse result is returned.
 */
package ai.solromex.agents.ext.agent

import ai.solromex.agents.core.agent.session.AIAgentLLMWriteSession
import ai.solromex.prompt.executor.model.StructureFixingParser
import ai.solromex.prompt.message.Message
import ai.solromex.prompt.structure.StructuredRequestConfig

class AIAgentStrategiesStructuredOutputWithToolsStrategyInlinedStructuredOutputWithToolsStrategyDefaultClosure2x1(
    private val response: Message.Assistant,
    private val config: StructuredRequestConfig<*>,
    private val fixingParser: StructureFixingParser?
) : suspend (AIAgentLLMWriteSession) -> Any? {

    /**
     * A null fixingParser is passed through unchanged, so any fallback for it is decided inside
     * parseResponseToStructuredResponse.
     */
    override suspend fun invoke(session: AIAgentLLMWriteSession): Any? =
        session.parseResponseToStructuredResponse(response, config, fixingParser).data
}
