package ai.grazie.gen.tasks.text.webCrawl

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields marked EncodeDefault are written even when left at their default, so null or false still
 * appears in the JSON; extractDepth and format lack it and, under a default Json config, are
 * omitted when unset.
 */
@TaskJsExport
@Serializable
public data class WebScrapeTaskParams(
    /**
     * The URL to extract content from.
     */
    val url: String,
    /**
     * If true, use cached results if available.
     */
    @EncodeDefault
    val useCache: Boolean? = null,
    /**
     * User intent of the extraction.
     */
    @EncodeDefault
    val query: String? = null,
    /**
     * Number of chunks per source.
     */
    @EncodeDefault
    @SerialName("chunks_per_source")
    val chunksPerSource: Int? = null,
    /**
     * Depth of extraction.
     */
    @SerialName("extract_depth")
    val extractDepth: ExtractDepth? = null,
    /**
     * Include a list of images extracted from the URLs in the response.
     */
    @EncodeDefault
    @SerialName("include_images")
    val includeImages: Boolean? = false,
    /**
     * Include the favicon URL for each result.
     */
    @EncodeDefault
    @SerialName("include_favicon")
    val includeFavicon: Boolean? = false,
    /**
     * The format of extracted web page content.
     */
    val format: Format? = null,
) {
    @Serializable
    public enum class ExtractDepth(public val value: String) {
        /**
         * Serialized by constant name, not by value; the two match here, so renaming a constant
         * changes the wire form.
         */
        basic("basic"), advanced("advanced");
    }

    @Serializable
    public enum class Format(public val value: String) {
        /**
         * Same rule as ExtractDepth: keep each name equal to its value.
         */
        markdown("markdown"), text("text");
    }
}
