/*
 * Holds a task call's attributes. They are collected through a builder that skips null values and
 * are serialized as the bare attributes. Reading always yields the private plain form, so a
 * subclass type does not survive a round trip.
 */
package ai.grazie.model.task.exec

import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** The attributes a task call carries. */
abstract class TaskParameters {
    abstract val attributes: Attributes

    class Builder {
        /**
         * In this insertion-ordered map, a key added twice keeps its first position but takes the
         * later value.
         */
        private val attributes = LinkedHashMap<Attributes.Key, Attributes.Value>()

        /** A null value adds nothing: the attribute stays absent. */
        fun <T> add(descriptor: AttributeDescriptor<*, *, T>, value: T) {
            if (value != null) attributes[descriptor.key] = descriptor.value(value)
        }

        /**
         * Copies the map, so later adds to this builder do not reach parameters already built.
         */
        fun build(): TaskParameters = Plain(Attributes(LinkedHashMap(attributes)))
    }

    private class Plain(override val attributes: Attributes) : TaskParameters()

    /** Writes only the attributes; reads them back into plain parameters. */
    object Serializer : KSerializer<TaskParameters> {
        override val descriptor = Attributes.Serializer.descriptor

        override fun serialize(encoder: Encoder, value: TaskParameters) =
            encoder.encodeSerializableValue(Attributes.Serializer, value.attributes)

        override fun deserialize(decoder: Decoder): TaskParameters =
            Plain(decoder.decodeSerializableValue(Attributes.Serializer))
    }

    companion object {
        fun build(init: Builder.() -> Unit): TaskParameters = Builder().apply(init).build()
    }
}
