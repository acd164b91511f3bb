package ai.grazie.model.task.annotation

/** Marks tasks and tags that the server offers on trial. */
@MustBeDocumented
annotation class ExperimentalTask
