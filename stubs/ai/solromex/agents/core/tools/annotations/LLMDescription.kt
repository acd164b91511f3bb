// Stands in for the outside agent framework's description of a tool argument for the model.
package ai.solromex.agents.core.tools.annotations

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.CLASS)
annotation class LLMDescription(val description: String)
