package ai.grazie.model.task.data.v3

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Stream [TaskStreamData] of an unknown kind.
 */
@SafeJsExport
@Serializable
public class TaskStreamUnknownData: TaskStreamMetaData()
