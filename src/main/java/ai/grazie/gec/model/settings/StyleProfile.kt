package ai.grazie.gec.model.settings

import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging

/**
 * The logger is named by string, so renaming the file leaves its name unchanged.
 */
private val logger: KLogger = KotlinLogging.logger("ai.grazie.gec.model.settings.StyleProfile")
