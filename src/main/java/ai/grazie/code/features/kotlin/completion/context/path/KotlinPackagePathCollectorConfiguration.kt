package ai.grazie.code.features.kotlin.completion.context.path

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * How the files of the caret file's package are looked for: [walkDirsHierarchy] widens the search
 * from the package directories to the directories around them, nearest first.
 */
data class KotlinPackagePathCollectorConfiguration(
    val walkDirsHierarchy: Boolean,
    val searchEverywhereLimit: Int = 50,
    val searchEverywhereTimeout: Duration = DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
) {
    companion object {
        val DEFAULT_SEARCH_EVERYWHERE_TIMEOUT: Duration = 1.seconds
    }
}
