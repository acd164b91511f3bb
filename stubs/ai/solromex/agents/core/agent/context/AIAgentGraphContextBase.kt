// Stand-in for the outside agent framework's graph context (ai.solromex.agents.core): the part a strategy's
// nodes use, the agent's LLM context.
package ai.solromex.agents.core.agent.context

import ai.solromex.agents.core.agent.session.AIAgentLLMWriteSession
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** What a node of an agent's strategy graph runs in. */
interface AIAgentGraphContextBase {
    val llm: AIAgentLLMContext
}

/** The agent's LLM session: one writer at a time. */
class AIAgentLLMContext(private val session: AIAgentLLMWriteSession = AIAgentLLMWriteSession()) {
    private val mutex = Mutex()

    suspend fun <T> writeSession(block: suspend AIAgentLLMWriteSession.() -> T): T = mutex.withLock { session.block() }
}
