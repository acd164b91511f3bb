// Stands in for the outside agent framework's tool type (ai.solromex.agents.core.tools): a named,
// described tool with typed arguments and result, and the registry tools are listed in.
package ai.solromex.agents.core.tools

import ai.solromex.serialization.JSONSerializer
import kotlinx.serialization.KSerializer

abstract class Tool<TArgs, TResult>(
    val argsSerializer: KSerializer<TArgs>,
    val resultSerializer: KSerializer<TResult>,
    val name: String,
    val description: String,
) {
    abstract suspend fun execute(args: TArgs): TResult

    /** The result as the text handed back to the model; JSON unless a tool says otherwise. */
    open fun encodeResultToString(result: TResult, serializer: JSONSerializer): String =
        serializer.encodeToString(resultSerializer, result)

    /** Runs the tool on arguments given as JSON text. */
    suspend fun executeFromJson(args: String, serializer: JSONSerializer): String =
        encodeResultToString(execute(serializer.decodeFromString(argsSerializer, args)), serializer)
}
