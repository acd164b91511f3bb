package ai.grazie.client.attribute

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.attributes.Attributes.Key
import ai.grazie.utils.attributes.Attributes.Value
import ai.grazie.utils.mpp.UUID

/**
 * Each typed overload pairs a key kind with its matching value kind, so only storeUnsafe can mix
 * them.
 */
interface SuspendableAdminAttributeAPIClient {
    /** Store attribute */
    suspend fun store(uuid: UUID, key: Key.Long, value: Value.Long): Key.Long {
        // The upcasts pick storeUnsafe rather than this overload; the returned key is cast back,
        // which throws if the batch store returns a key of another kind.
        return storeUnsafe(uuid, key as Key, value as Value) as Key.Long
    }

    /** Store attribute */
    suspend fun store(uuid: UUID, key: Key.Double, value: Value.Double): Key.Double {
        return storeUnsafe(uuid, key as Key, value as Value) as Key.Double
    }

    /** Store attribute */
    suspend fun store(uuid: UUID, key: Key.Text, value: Value.Text): Key.Text {
        return storeUnsafe(uuid, key as Key, value as Value) as Key.Text
    }

    /** Store attribute */
    suspend fun store(uuid: UUID, key: Key.Json, value: Value.Json): Key.Json {
        return storeUnsafe(uuid, key as Key, value as Value) as Key.Json
    }

    /** Store attribute */
    suspend fun store(uuid: UUID, key: Key.Bool, value: Value.Bool): Key.Bool {
        return storeUnsafe(uuid, key as Key, value as Value) as Key.Bool
    }

    /** Store a single attribute without checking that key and value types match */
    suspend fun storeUnsafe(uuid: UUID, key: Key, value: Value): Key {
        // single() throws if the batch store returns zero or more than one key, so a one-entry map
        // must come back as exactly one key; that key is what the typed overloads cast back.
        return store(uuid, Attributes(mapOf(key to value))).single()
    }

    /** Store attributes
     *
     * @returns Set of keys stored
     * */
    suspend fun store(uuid: UUID, attrs: Attributes): Set<Key>

    /** Get attribute */
    suspend fun get(uuids: Set<UUID>, key: Key.Long): Map<UUID, Value.Long> {
        // Only UUIDs whose batch result holds the key appear in the returned map; each is read through
        // the typed getter, so the key's kind fixes the value type.
        return get(uuids, setOf(key)).mapNotNull { (uuid, attrs) -> attrs.getLong(key)?.let { uuid to it } }.toMap()
    }

    /** Get attribute */
    suspend fun get(uuids: Set<UUID>, key: Key.Double): Map<UUID, Value.Double> {
        return get(uuids, setOf(key)).mapNotNull { (uuid, attrs) -> attrs.getDouble(key)?.let { uuid to it } }.toMap()
    }

    /** Get attribute */
    suspend fun get(uuids: Set<UUID>, key: Key.Text): Map<UUID, Value.Text> {
        return get(uuids, setOf(key)).mapNotNull { (uuid, attrs) -> attrs.getText(key)?.let { uuid to it } }.toMap()
    }

    /** Get attribute */
    suspend fun get(uuids: Set<UUID>, key: Key.Json): Map<UUID, Value.Json> {
        return get(uuids, setOf(key)).mapNotNull { (uuid, attrs) -> attrs.getJson(key)?.let { uuid to it } }.toMap()
    }

    /** Get attribute */
    suspend fun get(uuids: Set<UUID>, key: Key.Bool): Map<UUID, Value.Bool> {
        return get(uuids, setOf(key)).mapNotNull { (uuid, attrs) -> attrs.getBool(key)?.let { uuid to it } }.toMap()
    }

    /**
     * Typed single-key reads delegate here with a one-element key set.
     */
    suspend fun get(uuids: Set<UUID>, keys: Set<Key>): Map<UUID, Attributes>
}
