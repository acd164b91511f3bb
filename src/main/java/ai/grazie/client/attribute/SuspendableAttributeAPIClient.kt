/*
 * Declares a suspending client for a typed attribute store in which implementers supply only the
 * three bulk operations: store, get and delete. Every typed single-key overload wraps its key, or
 * its key and value pair, in a one-element collection and delegates to the matching bulk call.
 */
package ai.grazie.client.attribute

import ai.grazie.utils.attributes.Attributes

public interface SuspendableAttributeAPIClient {
    /**
     * Each typed store overload casts the key from storeUnsafe back to its own subtype, so a
     * returned key of another subtype throws ClassCastException.
     */
    public suspend fun store(key: Attributes.Key.Long, value: Attributes.Value.Long): Attributes.Key.Long =
        storeUnsafe(key, value) as Attributes.Key.Long

    public suspend fun store(key: Attributes.Key.Double, value: Attributes.Value.Double): Attributes.Key.Double =
        storeUnsafe(key, value) as Attributes.Key.Double

    public suspend fun store(key: Attributes.Key.Text, value: Attributes.Value.Text): Attributes.Key.Text =
        storeUnsafe(key, value) as Attributes.Key.Text

    public suspend fun store(key: Attributes.Key.Json, value: Attributes.Value.Json): Attributes.Key.Json =
        storeUnsafe(key, value) as Attributes.Key.Json

    public suspend fun store(key: Attributes.Key.Bool, value: Attributes.Value.Bool): Attributes.Key.Bool =
        storeUnsafe(key, value) as Attributes.Key.Bool

    /**
     * single() throws unless the bulk store returns exactly one key.
     */
    public suspend fun storeUnsafe(key: Attributes.Key, value: Attributes.Value): Attributes.Key = store(
        Attributes(mapOf(key to value))
    ).single()

    public suspend fun store(attrs: Attributes): Set<Attributes.Key>

    /**
     * Each typed get fetches a one-key set and reads the result with the matching typed getter, so
     * it returns that getter's nullable value.
     */
    public suspend fun get(key: Attributes.Key.Long): Attributes.Value.Long? = get(setOf(key)).getLong(key)

    public suspend fun get(key: Attributes.Key.Double): Attributes.Value.Double? = get(setOf(key)).getDouble(key)

    public suspend fun get(key: Attributes.Key.Text): Attributes.Value.Text? = get(setOf(key)).getText(key)

    public suspend fun get(key: Attributes.Key.Json): Attributes.Value.Json? = get(setOf(key)).getJson(key)

    public suspend fun get(key: Attributes.Key.Bool): Attributes.Value.Bool? = get(setOf(key)).getBool(key)

    public suspend fun get(keys: Set<Attributes.Key>): Attributes

    public suspend fun delete(key: Attributes.Key): Set<Attributes.Key> = delete(setOf(key))

    public suspend fun delete(keys: Set<Attributes.Key>): Set<Attributes.Key>
}
