// Stand-in for the outside prompt library's structured output (ai.solromex.prompt.structure).
package ai.solromex.prompt.structure

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/** How a reply is read as a [T]: its JSON decoded with [serializer]. */
class StructuredRequestConfig<T>(val serializer: KSerializer<T>, val json: Json = Json { ignoreUnknownKeys = true })

/** A reply read as [data]. */
class StructuredResponse<T>(val data: T)
