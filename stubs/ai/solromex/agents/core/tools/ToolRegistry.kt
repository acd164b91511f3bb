// Stands in for the outside agent framework's tool registry (ai.solromex.agents.core.tools).
package ai.solromex.agents.core.tools

class ToolRegistry(val tools: List<Tool<*, *>>) {
    fun getTool(name: String): Tool<*, *> = tools.first { it.name == name }

    class Builder {
        private val tools = mutableListOf<Tool<*, *>>()

        fun tool(tool: Tool<*, *>) {
            tools.add(tool)
        }

        fun build(): ToolRegistry = ToolRegistry(tools.toList())
    }

    companion object {
        operator fun invoke(init: Builder.() -> Unit): ToolRegistry = Builder().apply(init).build()
    }
}
