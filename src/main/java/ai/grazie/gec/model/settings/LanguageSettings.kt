package ai.grazie.gec.model.settings

import kotlinx.serialization.Serializable

/** The checking settings of one language (ISO code): the style profile it is checked with. */
@Serializable
data class LanguageSettings(val language: String, val profileId: String = SettingStructure.defaultProfileId())
