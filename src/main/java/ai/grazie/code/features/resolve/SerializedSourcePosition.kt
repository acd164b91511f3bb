/*
 * Serializable value pairing a path string with an integer offset, encoded through
 * kotlinx.serialization.
 */
package ai.grazie.code.features.resolve

import kotlinx.serialization.Serializable

@Serializable
data class SerializedSourcePosition(val path: String, val offset: Int)
