/*
 * A suspendable function object that returns its string input unchanged and never reads the graph
 * context.
 */
package ai.solromex.agents.ext.agent

import ai.solromex.agents.core.agent.context.AIAgentGraphContextBase

class AIAgentStrategiesStructuredOutputWithToolsStrategyClosure :
    suspend (AIAgentGraphContextBase, String) -> String {

    override suspend fun invoke(node: AIAgentGraphContextBase, input: String): String = input
}
