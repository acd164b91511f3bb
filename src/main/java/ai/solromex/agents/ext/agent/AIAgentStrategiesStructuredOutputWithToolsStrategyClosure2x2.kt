/*
 * A suspendable predicate over assistant-message lists that accepts every list, including an empty
 * one.
 */
package ai.solromex.agents.ext.agent

import ai.solromex.prompt.message.Message

class AIAgentStrategiesStructuredOutputWithToolsStrategyClosure2x2 :
    suspend (List<Message.Assistant>) -> Boolean {

    override suspend fun invoke(messages: List<Message.Assistant>): Boolean = true
}
