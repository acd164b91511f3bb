package ai.grazie.utils.mpp

import kotlinx.serialization.Serializable

/** A user's id, in its text form. */
@Serializable
@JvmInline
value class UUID(val value: String) {
    /**
     * Shows the bare id rather than the default "UUID(value=...)".
     */
    override fun toString(): String = value
}
