package ai.grazie.utils.multiplatform

/** Marks a class, enum or object as safe to export to a JavaScript build; it changes nothing on the JVM. */
@Target(AnnotationTarget.CLASS)
annotation class SafeJsExport
