/*
 * Serializable map from each string key to a list of positions.
 */
package ai.grazie.code.features.resolve

import kotlinx.serialization.Serializable

@Serializable
data class SerializedSymbolIndex(val definitions: Map<String, List<SerializedSourcePosition>>)
