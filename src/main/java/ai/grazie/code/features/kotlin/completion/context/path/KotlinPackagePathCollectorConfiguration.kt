package ai.grazie.code.features.kotlin.completion.context.path

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** Defaults of the searches for a package's directories. */
object KotlinPackagePathCollectorConfiguration {
    /** How long a search for a package's directories may run by default. */
    val DEFAULT_SEARCH_EVERYWHERE_TIMEOUT: Duration = 1.seconds
}
