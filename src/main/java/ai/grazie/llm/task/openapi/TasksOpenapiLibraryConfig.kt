/*
 * Holds constant OpenAPI settings: the specification version string and a path segment.
 */
package ai.grazie.llm.task.openapi

public object TasksOpenapiLibraryConfig {
    public const val OPENAPI_VERSION: String = "3.1.0"
    public const val OPENAPI_PATH: String = "openapi"
}
