/*
 * Runs natural-language code searches against a remote index for one repository at one commit. The
 * companion's create finds the git root of a path, picks a repository name and pins the head
 * commit hash as the revision, returning null if any step fails. search sends the query to the
 * gateway's indexing search for that repository and revision, and maps each hit to a local path
 * under the root.
 */
package ai.grazie.code.features.embark

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.grazie.code.files.model.contains
import ai.grazie.code.indexing.model.search.SearchFilter
import ai.grazie.code.vcs.model.GitLogProvider
import ai.grazie.code.vcs.model.GitMetaProvider
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.solromex.rag.base.files.FileSystemProvider
import io.github.oshai.kotlinlogging.KotlinLogging

/**
 * Root, repository and revision are fixed at construction, so every search on one instance targets
 * the same snapshot.
 */
public class EmbarkQuery<PathType>(
    private val root: PathType,
    private val client: SuspendableAPIGatewayClient,
    public val repository: String,
    public val revision: String,
    private val fs: FileSystemProvider.ReadOnly<PathType>
) : AiCodeFeature {
    public companion object {
        private val logger = KotlinLogging.logger {}

        /**
         * Returns null rather than throwing when the root, a repository name or the head commit
         * cannot be found, logging each case at info level.
         */
        public suspend fun <PathType> create(
            path: PathType,
            client: SuspendableAPIGatewayClient,
            meta: GitMetaProvider<PathType>,
            logProvider: GitLogProvider<PathType>,
            fs: FileSystemProvider.ReadOnly<PathType>,
            repositoryName: String? = null,
        ): EmbarkQuery<PathType>? {
            val root = meta.getRepositoryRoot(path) ?: run {
                logger.info { "Failed to get repository root for path: $path" }
                return null
            }

            // A remote name wins over repositoryName; the manual name is used only when the first
            // remote gives no name.
            val name = meta.remotes(root).firstOrNull()?.name
            val repository = if (name != null) {
                name
            } else if (repositoryName != null) {
                logger.info { "Using manual repository name: $repositoryName" }
                repositoryName
            } else {
                logger.info { "No repository name found or provided for root: $root" }
                return null
            }
            val headCommit = logProvider.headCommit(root) ?: run {
                logger.info { "Failed to get the head commit for root: $root" }
                return null
            }
            val revision = headCommit.hash

            return EmbarkQuery(root, client, repository, revision, fs)
        }
    }

    public data class SearchResult<out PathType>(
        val path: PathType,
        val startOffset: UInt,
        val endOffset: UInt
    )

    public suspend fun search(
        path: PathType?,
        query: String,
        limit: Int,
    ): List<SearchResult<PathType>> {
        /**
         * Path filtering runs after the server applies topK, so a non-null path can yield fewer
         * than limit results.
         */
        return try {
            client.indexing().search().search(
                query = query,
                repos = repository,
                topK = limit,
                revisionsFilter = SearchFilter.RevisionFilter(revision)
            ).res.map { searchResult ->
                SearchResult(
                    path = fs.joinPath(root, searchResult.sourcePosition.relativePath),
                    startOffset = searchResult.sourcePosition.startOffset,
                    // end offset is stored inclusive
                    endOffset = searchResult.sourcePosition.endOffset - 1u
                )
            }.filter { path == null || path.contains(it.path, fs) }
        } catch (e: HTTPStatusException.NotFound) {
            // Adds repository and revision to the 404 message and keeps the original headers; the
            // generic catch below does not see this throw, since sibling catch clauses never catch
            // each other's exceptions.
            throw HTTPStatusException.NotFound(
                "Repository indexing error: Resource not found (404). Repository: $repository, Revision: $revision",
                headers = e.headers
            )
        } catch (e: Exception) {
            logger.error(e) { "Failed to search repository: $repository, Revision: $revision" }
            throw e
        }
    }
}
