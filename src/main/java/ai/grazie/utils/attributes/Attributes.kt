/*
 * Stores typed attributes as a map from kind-tagged keys to kind-tagged values. The typed getters
 * look up a key and cast the result. The nested Serializer converts between the map and a list of
 * Entry objects in both directions. The companion provides a shared empty instance and a builder
 * entry point.
 */
package ai.grazie.utils.attributes

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Typed name-value pairs: each [Key] names one attribute and fixes the kind of its [Value].
 * Serialized as a list of key-value entries, so the kind of every key survives a round trip.
 */
@Serializable(with = Attributes.Serializer::class)
data class Attributes(val map: Map<Key, Value>) {
    /**
     * Returns null both when the key is absent and when the stored value is of another kind,
     * because as? yields null on a mismatched cast; the other getters work the same way.
     */
    fun getLong(key: Key.Long): Value.Long? = map[key] as? Value.Long
    fun getDouble(key: Key.Double): Value.Double? = map[key] as? Value.Double
    fun getText(key: Key.Text): Value.Text? = map[key] as? Value.Text
    fun getJson(key: Key.Json): Value.Json? = map[key] as? Value.Json
    fun getBool(key: Key.Bool): Value.Bool? = map[key] as? Value.Bool

    @Serializable
    sealed class Key {
        abstract val name: String

        /** The name under which the attribute is stored. */
        val fqdn: String get() = name

        /**
         * Keys of different kinds stay distinct even with equal names: Key.Long("n") and
         * Key.Text("n") are unequal data classes, so both can be present in one map.
         */
        @Serializable data class Long(override val name: String) : Key()
        @Serializable data class Double(override val name: String) : Key()
        @Serializable data class Text(override val name: String) : Key()
        @Serializable data class Json(override val name: String) : Key()
        @Serializable data class Bool(override val name: String) : Key()
    }

    @Serializable
    sealed class Value {
        @Serializable data class Long(val value: kotlin.Long) : Value()
        @Serializable data class Double(val value: kotlin.Double) : Value()
        @Serializable data class Text(val value: String) : Value()

        /** [value] is JSON text. */
        @Serializable data class Json(val value: String) : Value()
        @Serializable data class Bool(val value: Boolean) : Value()
    }

    @Serializable
    private class Entry(val key: Key, val value: Value)

    object Serializer : KSerializer<Attributes> {
        private val entries = ListSerializer(Entry.serializer())
        override val descriptor = entries.descriptor

        /**
         * Entries are written in the map's iteration order.
         */
        override fun serialize(encoder: Encoder, value: Attributes) =
            encoder.encodeSerializableValue(entries, value.map.map { (key, attribute) -> Entry(key, attribute) })

        /**
         * associate keeps the last entry for a repeated key, so a list holding two entries for
         * Key.Text("a") decodes to one attribute with the later value.
         */
        override fun deserialize(decoder: Decoder): Attributes =
            Attributes(decoder.decodeSerializableValue(entries).associate { it.key to it.value })
    }

    companion object {
        val empty: Attributes = Attributes(emptyMap())

        fun build(init: AttributesBuilder.() -> Unit): Attributes = AttributesBuilder().apply(init).build()
    }
}
