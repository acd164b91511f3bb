/*
 * Open suspend client API: get reads attributes for a key set, store writes a value set.
 */
package ai.grazie.api.gateway.client.api.user

import ai.grazie.utils.attributes.Attributes

internal open class AttributeUserAPIClient {
    public open suspend fun get(keys: Set<Attributes.Key<*, *>>): AttributeSuspendableResult =
        TODO()

    public open suspend fun store(values: Set<Attributes.Value<*, *>>) =
        TODO()
}
