/*
 * Holds a task name paired with its parameters as a JSON object.
 */
package ai.grazie.llm.task.client.model

import kotlinx.serialization.json.JsonObject

public class TaskCallData(
    public val taskName: String,
    public val parameters: JsonObject
)
