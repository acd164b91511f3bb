package ai.grazie.utils.attributes

/** Collects attributes by name; a later value under the same key replaces the earlier one. */
class AttributesBuilder {
    /**
     * Insertion-ordered: keys are listed in the order each was first put, even when its value is
     * replaced later.
     */
    private val map = LinkedHashMap<Attributes.Key, Attributes.Value>()

    fun put(key: Attributes.Key, value: Attributes.Value) {
        map[key] = value
    }

    fun text(name: String, value: String) = put(Attributes.Key.Text(name), Attributes.Value.Text(value))

    /** [value] is JSON text. */
    fun json(name: String, value: String) = put(Attributes.Key.Json(name), Attributes.Value.Json(value))

    /** A null value adds nothing. */
    fun optJson(name: String, value: String?) {
        if (value != null) json(name, value)
    }

    /**
     * A copy: puts made later on this builder don't show in attributes already built.
     */
    fun build(): Attributes = Attributes(LinkedHashMap(map))
}
