/*
 * Admin attribute client keyed by UUID, with one suspend get and one store overload for each
 * attribute kind: Long, Double, Text, Json and Bool. Each get reads one key across a set of UUIDs
 * into a map with nullable values of the matching Kotlin type. Each store writes one typed value
 * for one UUID. storeUnsafe takes star-projected key and value types, so the compiler does not
 * check that they match.
 */
package ai.grazie.client.attribute

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.UUID
import kotlinx.serialization.json.JsonElement

internal open class SuspendableAdminAttributeAPIClient {
    /**
     * As an operator, get lets callers write client[uuids, key], and the overload chosen follows
     * the key's subtype.
     */
    public open suspend operator fun get(
        uuids: Set<UUID>,
        key: Attributes.Key.Long,
    ): Map<UUID, Long?> = TODO()

    public open suspend operator fun get(
        ids: Set<UUID>,
        key: Attributes.Key.Double,
    ): Map<UUID, Double?> = TODO()

    public open suspend operator fun get(
        uuids: Set<UUID>,
        key: Attributes.Key.Text,
    ): Map<UUID, String?> = TODO()

    public open suspend operator fun get(
        ids: Set<UUID>,
        key: Attributes.Key.Json,
    ): Map<UUID, JsonElement?> = TODO()

    public open suspend operator fun get(
        uuids: Set<UUID>,
        key: Attributes.Key.Bool,
    ): Map<UUID, Boolean?> = TODO()

    public open suspend fun store(
        uuid: UUID,
        key: Attributes.Key.Long,
        value: Attributes.Value.Long,
    ) = TODO()

    public open suspend fun store(
        uuid: UUID,
        key: Attributes.Key.Double,
        value: Attributes.Value.Double,
    ) = TODO()

    public open suspend fun store(
        uuid: UUID,
        key: Attributes.Key.Text,
        value: Attributes.Value.Text,
    ) = TODO()

    public open suspend fun store(
        uuid: UUID,
        key: Attributes.Key.Json,
        value: Attributes.Value.Json,
    ) = TODO()

    public open suspend fun store(
        uuid: UUID,
        key: Attributes.Key.Bool,
        value: Attributes.Value.Bool,
    ) = TODO()

    public open suspend fun storeUnsafe(
        uuid: UUID,
        key: Attributes.Key<*, *>,
        value: Attributes.Value<*, *>,
    ) = TODO()
}
