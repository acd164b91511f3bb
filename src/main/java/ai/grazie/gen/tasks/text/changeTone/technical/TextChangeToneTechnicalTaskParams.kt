/*
 * Bundles two required strings, text and lang, into one serializable parameter object.
 */
package ai.grazie.gen.tasks.text.changeTone.technical

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

/**
 * Both serialized keys match the property names, and neither has a default.
 */
@Serializable
@TaskJsExport
data class TextChangeToneTechnicalTaskParams(
    val text: String,
    val lang: String,
)
