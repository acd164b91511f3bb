package ai.grazie.model.task.data.v3

import kotlinx.serialization.Serializable

/** One item of a task's result stream. */
@Serializable
abstract class TaskStreamData {
    abstract val content: String
}

/** A stream item that carries no text. */
@Serializable
abstract class TaskStreamMetaData : TaskStreamData() {
    /**
     * Metadata items have no text, so joining content over a stream adds nothing for them.
     */
    override val content: String get() = ""
}
