/*
 * Holds the language settings and style profiles as one serializable value. equals and hashCode
 * both use the two arrays' contents plus the default profile id, so content-equal instances also
 * hash alike.
 */
package ai.grazie.gec.model.settings

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Language settings and style profiles, with the id of the default profile
 */
@SafeJsExport
@Serializable
data class SettingStructure(
    val settings: Array<LanguageSettings>,
    val styles: Array<StyleProfile>,
    val defaultProfileId: String = defaultProfileId()
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SettingStructure) return false
        // A mismatched id returns false before either array is walked.
        if (defaultProfileId != other.defaultProfileId) return false
        if (!settings.contentEquals(other.settings)) return false
        return styles.contentEquals(other.styles)
    }

    override fun hashCode(): Int {
        // Mixes the same three fields that equals checks, using the multiplier 31.
        var result = settings.contentHashCode()
        result = 31 * result + styles.contentHashCode()
        result = 31 * result + defaultProfileId.hashCode()
        return result
    }

    companion object {
        /**
         * Supplies the constructor default when no profile id is given.
         */
        fun defaultProfileId(): String = "Unspecified"
    }
}
