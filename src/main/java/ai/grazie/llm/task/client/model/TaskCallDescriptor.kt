package ai.grazie.llm.task.client.model

/**
 * Base interface for parameter serializer
 * Allows to specify how to serialize concrete tool parameter
 */
public interface TaskCallDescriptor<in ParamsT> {
    public val taskName: String

    /**
     * Turns typed parameters into the task call data for this descriptor's task.
     */
    public fun call(parameters: ParamsT): TaskCallData
}
