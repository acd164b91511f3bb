/*
 * Carries one Dataframe as serializable task parameters, with data-class equality and copy.
 */
package ai.grazie.gen.tasks.data.generateChart

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@Serializable
@TaskJsExport
data class DataGenerateChartTaskParams(val dataframe: Dataframe)
