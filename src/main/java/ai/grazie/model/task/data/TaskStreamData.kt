/*
 * Points the unversioned stream item name at its v3 class.
 */
package ai.grazie.model.task.data

typealias TaskStreamData = ai.grazie.model.task.data.v3.TaskStreamData
