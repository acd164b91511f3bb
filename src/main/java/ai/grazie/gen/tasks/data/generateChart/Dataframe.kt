package ai.grazie.gen.tasks.data.generateChart

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

/** A table to chart: the column names and the rows of cell values, one value per column. */
@Serializable
@TaskJsExport
data class Dataframe(val columns: List<String>, val rows: List<List<String>>)
