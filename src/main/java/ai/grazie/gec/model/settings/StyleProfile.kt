package ai.grazie.gec.model.settings

import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.serialization.Serializable

/**
 * The logger is named by string, so renaming the file leaves its name unchanged.
 */
private val logger: KLogger = KotlinLogging.logger("ai.grazie.gec.model.settings.StyleProfile")

/** A named set of style rules that languages can be checked with. */
@Serializable
data class StyleProfile(val id: String, val name: String)
