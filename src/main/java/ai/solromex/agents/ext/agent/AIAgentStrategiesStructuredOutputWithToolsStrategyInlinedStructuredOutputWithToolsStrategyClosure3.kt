/*
 * Turns an assistant message into parsed structured data by running a parsing closure inside the
 * context's LLM write session. The request config and the optional fixing parser are captured once
 * at construction. Each call hands them, unchanged, to a new closure.
 */
package ai.solromex.agents.ext.agent

import ai.solromex.agents.core.agent.context.AIAgentGraphContextBase
import ai.solromex.prompt.executor.model.StructureFixingParser
import ai.solromex.prompt.message.Message
import ai.solromex.prompt.structure.StructuredRequestConfig

class AIAgentStrategiesStructuredOutputWithToolsStrategyInlinedStructuredOutputWithToolsStrategyClosure3(
    private val config: StructuredRequestConfig<*>,
    private val fixingParser: StructureFixingParser?
) : suspend (AIAgentGraphContextBase, Message.Assistant) -> Any? {

    // Parses the assistant response into structured data inside a write session
    override suspend fun invoke(node: AIAgentGraphContextBase, response: Message.Assistant): Any? {
        // A new closure is built for each call, so every parse carries only the response it was
        // given.
        return node.llm.writeSession(
            AIAgentStrategiesStructuredOutputWithToolsStrategyInlinedStructuredOutputWithToolsStrategyDefaultClosure1x1(
                response,
                config,
                fixingParser
            )
        )
    }
}
