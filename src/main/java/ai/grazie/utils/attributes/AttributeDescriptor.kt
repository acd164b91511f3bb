package ai.grazie.utils.attributes

import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer

/**
 * Names one attribute of a task schema and turns its values of type [T] into attribute values.
 * The Opt kinds accept null, which stands for an absent attribute.
 */
abstract class AttributeDescriptor<K : Attributes.Key, V : Attributes.Value, T>(val name: String) {
    /**
     * Built from name alone, so two descriptors of one kind and name give equal keys.
     */
    abstract val key: K

    /**
     * Never takes null, even for the Opt kinds, whose T is nullable.
     */
    abstract fun value(value: T & Any): V

    open class Text(name: String) : AttributeDescriptor<Attributes.Key.Text, Attributes.Value.Text, String>(name) {
        /**
         * Key and value are of the same kind, so getText finds what this descriptor stores.
         */
        override val key = Attributes.Key.Text(name)
        override fun value(value: String) = Attributes.Value.Text(value)
    }

    open class OptText(name: String) : AttributeDescriptor<Attributes.Key.Text, Attributes.Value.Text, String?>(name) {
        override val key = Attributes.Key.Text(name)
        override fun value(value: String) = Attributes.Value.Text(value)
    }

    open class OptBool(name: String) : AttributeDescriptor<Attributes.Key.Bool, Attributes.Value.Bool, Boolean?>(name) {
        override val key = Attributes.Key.Bool(name)
        override fun value(value: Boolean) = Attributes.Value.Bool(value)
    }

    /** Values are stored as JSON text written with [serializer]. */
    open class Json<T>(name: String, val serializer: KSerializer<T>) :
        AttributeDescriptor<Attributes.Key.Json, Attributes.Value.Json, T>(name) {
        override val key = Attributes.Key.Json(name)
        /**
         * Encoded with the project's default JSON format, so properties left at their defaults are
         * written too.
         */
        override fun value(value: T & Any) = Attributes.Value.Json(JSON.Default.string(serializer, value))
    }

    open class OptJson<T : Any>(name: String, val serializer: KSerializer<T>) :
        AttributeDescriptor<Attributes.Key.Json, Attributes.Value.Json, T?>(name) {
        override val key = Attributes.Key.Json(name)
        override fun value(value: T) = Attributes.Value.Json(JSON.Default.string(serializer, value))
    }
}
