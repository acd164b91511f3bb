package ai.grazie.model.task.library.code.attributes

import ai.grazie.model.jet.Context
import ai.grazie.utils.attributes.AttributeDescriptor
import kotlinx.serialization.json.JsonObject

class OptContext(name: String) : AttributeDescriptor.OptJson<Context>(name, Context.serializer())

/** The generation details a completion reports back, as the JSON object it comes in. */
class CodeCompleteMetadataAttr(name: String) : AttributeDescriptor.Json<JsonObject>(name, JsonObject.serializer())

object CodeCompletionAttributes {
    /**
     * The attribute key is "metadata". The value stays a raw JSON object and is not decoded into a
     * model class.
     */
    val metadata: CodeCompleteMetadataAttr = CodeCompleteMetadataAttr("metadata")
}
