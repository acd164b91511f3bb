/*
 * Immutable pair of key and value strings, serializable via kotlinx.serialization.
 */
package ai.grazie.gen.tasks.code.pycharm.generateJupyter

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

/**
 * As a data class, equality compares both key and value.
 */
@Serializable
@TaskJsExport
data class Variable(val key: String, val value: String)
