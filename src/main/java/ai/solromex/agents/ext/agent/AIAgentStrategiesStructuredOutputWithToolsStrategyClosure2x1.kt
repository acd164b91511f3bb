/*
 * A suspendable predicate over tool-call lists that accepts every list, including an empty one.
 */
package ai.solromex.agents.ext.agent

import ai.solromex.prompt.message.Message

class AIAgentStrategiesStructuredOutputWithToolsStrategyClosure2x1 :
    suspend (List<Message.Tool.Call>) -> Boolean {

    override suspend fun invoke(calls: List<Message.Tool.Call>): Boolean = true
}
