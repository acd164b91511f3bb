/*
 * Exposes semantic search over a repository as an agent tool. The agent supplies a path, a
 * natural-language query and a limit. execute converts the path to the provider's Path type, runs
 * the EmbarkQuery search, and wraps each hit as a file-system entry. The Result is sent to the
 * model as markdown and can also be rendered as XML.
 */
package ai.grazie.code.features.embark.tool

import ai.grazie.code.features.embark.EmbarkQuery
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.xml.xml
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.model.FileSystemEntry
import ai.solromex.rag.base.files.model.buildFileSystemEntry
import ai.solromex.serialization.JSONSerializer
import kotlinx.serialization.Serializable

object EmbarkTools {
    /**
     * Path is the file-system provider's own path type, so the query and the provider must share
     * it.
     */
    class SearchEmbarkTool<Path>(
        private val embarkQuery: EmbarkQuery<Path>,
        private val fs: FileSystemProvider.ReadOnly<Path>,
    ) : Tool<SearchEmbarkTool.Args, SearchEmbarkTool.Result>(
        Args.serializer(),
        Result.serializer(),
        "semantic-search",
        "Performs semantic search in the repository using semantic index.",
    ) {
        @Serializable
        data class Args(
            @property:LLMDescription("Path in the repository to search")
            val path: String,
            @property:LLMDescription("Natural language query for semantic search")
            val query: String,
            @property:LLMDescription("Maximum number of results to return (default: 10)")
            val limit: Int = 10,
        )

        @Serializable
        data class Result(
            val entries: List<FileSystemEntry>,
            val query: String,
        ) {
            fun toXML(): String = xml {
                // The query pair is never null, so the tag always carries exactly one query
                // attribute.
                tag("semantic_matches", linkedMapOf(*listOfNotNull("query" to query).toTypedArray())) {
                    for (entry in entries) {
                        entry(entry)
                    }
                }
            }

            fun toMarkdown(): String = markdown {
                h2("Search Results")
                line { bold("Semantic query:").space().code(query) }
                newline()
                // An empty result prints a placeholder line instead of an empty Matches heading.
                if (entries.isEmpty()) {
                    +"No matches found"
                } else {
                    h3("Matches")
                    bulleted {
                        for (entry in entries) {
                            item { entry(entry) }
                        }
                    }
                }
            }

            /**
             * Delegating to markdown makes logged or printed results match what the model
             * receives.
             */
            override fun toString(): String = toMarkdown()
        }

        override suspend fun execute(args: Args): Result {
            // The limit caps the hits from search, but the entry count can still be lower: with
            // limit 10 and two hits lacking metadata, eight entries are returned.
            val results = embarkQuery.search(
                fs.fromAbsolutePathString(args.path),
                args.query,
                args.limit,
            )

            // Results whose file metadata is unavailable are skipped
            val entries = results.mapNotNull { result ->
                val metadata = fs.metadata(result.path) ?: return@mapNotNull null
                fs.buildFileSystemEntry(result.path, metadata)
            }

            return Result(entries, args.query)
        }

        /**
         * The JSON serializer is not used; the model receives the markdown rendering.
         */
        override fun encodeResultToString(result: Result, serializer: JSONSerializer): String =
            result.toMarkdown()

        /**
         * Each call registers a new tool instance bound to the given query and provider.
         */
        fun <Path> ToolRegistry.Builder.tools(embarkQuery: EmbarkQuery<Path>, fs: FileSystemProvider.ReadOnly<Path>) {
            tool(SearchEmbarkTool(embarkQuery, fs))
        }
    }
}
