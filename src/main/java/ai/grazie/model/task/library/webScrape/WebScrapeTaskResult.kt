/*
 * Carries a scrape's raw content plus optional image and favicon strings for kotlinx
 * serialization.
 */
package ai.grazie.model.task.library.webScrape

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Because images and favicon default to null, decoding accepts input without them.
 */
@SafeJsExport
@Serializable
data class WebScrapeTaskResult(
    val rawContent: String,
    val images: List<String>? = null,
    val favicon: String? = null,
)
