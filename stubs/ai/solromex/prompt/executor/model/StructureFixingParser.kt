// Stand-in for the outside prompt library's fixing parser (ai.solromex.prompt.executor.model).
package ai.solromex.prompt.executor.model

/** Mends a reply whose structure could not be read. */
fun interface StructureFixingParser {
    suspend fun fix(content: String): String
}
