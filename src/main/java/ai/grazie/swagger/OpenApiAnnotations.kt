package ai.grazie.swagger

/** Marks an endpoint that generated clients leave out. */
@Target(AnnotationTarget.CLASS)
annotation class OpenApiClientIgnore

/** Marks an endpoint that the OpenAPI description leaves out. */
@Target(AnnotationTarget.CLASS)
annotation class OpenApiIgnore
