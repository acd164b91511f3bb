/*
 * Same shape as the continue-writing params, text plus lang, but serialized as its own separate
 * type.
 */
package ai.grazie.gen.tasks.text.crowdin.translate

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@TaskJsExport
@Serializable
public data class TextTranslateCrowdinTaskParams(
    public val text: String,
    public val lang: String,
)
