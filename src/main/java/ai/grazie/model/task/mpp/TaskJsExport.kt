package ai.grazie.model.task.mpp

/** Marks task types that a JavaScript build exports; no effect on the JVM. */
@Target(AnnotationTarget.CLASS)
annotation class TaskJsExport
