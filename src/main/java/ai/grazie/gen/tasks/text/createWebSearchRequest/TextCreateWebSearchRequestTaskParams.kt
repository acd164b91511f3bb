/*
 * Serializable parameter class with no fields; instances carry no data.
 */
package ai.grazie.gen.tasks.text.createWebSearchRequest

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@TaskJsExport
@Serializable
public class TextCreateWebSearchRequestTaskParams
