/*
 * Turns git remote URLs into lowercase host/path repository IDs, then derives shorter IDs used by
 * the hosting source. getRepositoryIdByUrl is the base step: every other public method normalizes
 * its input through it first, then checks for the github.com/ prefix or the jetbrains.team
 * substring. parseRepositoryExtended combines these results into a RepositoryExtended. The object
 * holds no state, so calls can run in any order.
 */
package ai.grazie.code.indexing.model.repository

object RepositoryIdUtils {
    private const val HTTP = "http://"
    private const val HTTPS = "https://"
    private const val SSH = "ssh"
    private const val JETBRAINS_TEAM_DOMAIN = "jetbrains.team"
    private const val GITHUB_DOMAIN = "github.com"
    /**
     * Normalizes a repository URL to a standard repository ID format.
     * Converts URL of format:
     * - git@host:path/to/repo.git → host/path/to/repo
     * - git@host:port/path/to/repo.git → host:port/path/to/repo
     * - http://host/path/to/repo.git → host/path/to/repo
     * - https://host/path/to/repo.git → host/path/to/repo
     */
    fun getRepositoryIdByUrl(url: String): String {
        val withoutGit = url.trimEnd('/')
            .removeSuffix(".git")
            .trimEnd('/')
            .removePrefix(SSH)
            .removePrefix(HTTP)
            .removePrefix(HTTPS)
            .lowercase()

        // Everything up to the first '@' is dropped, whether a user name or a leftover "://"
        // scheme. Input without '@' is returned as already normalized.
        val userHostSeparator = withoutGit.indexOf('@')
        if (userHostSeparator < 0) {
            return withoutGit
        }

        val hostAndPath = withoutGit.substring(userHostSeparator + 1)
        return parseSshHostAndPath(hostAndPath)
    }

    private fun parseSshHostAndPath(hostAndPath: String): String {
        // scp-style "host:path" is rewritten with a slash, so "github.com:owner/repo" gives
        // "github.com/owner/repo".
        val firstColon = hostAndPath.indexOf(':')
        if (firstColon < 0) {
            return hostAndPath
        }

        val host = hostAndPath.take(firstColon)
        val afterColon = hostAndPath.substring(firstColon + 1)

        val firstSegment = afterColon.indexOf('/')
        if (firstSegment < 0) {
            return "$host/$afterColon"
        }

        val potentialPortOrOwner = afterColon.take(firstSegment)
        // An all-digit first segment counts as a port and keeps its colon: "host:2222/a/b" stays
        // "host:2222/a/b".
        val isPort = potentialPortOrOwner.toIntOrNull() != null
        return if (isPort) {
            val pathAfterPort = afterColon.substring(firstSegment + 1)
            "$host:$potentialPortOrOwner/$pathAfterPort"
        } else {
            "$host/$afterColon"
        }
    }

    /**
     * Extracts a simple ID from repository URL.
     * For GitHub URLs: {owner}/{repository_name}
     * For Space URLs: {repository_name}
     *
     */
    fun extractLegacyRepositoryId(url: String): String {
        val normalizedUrl = getRepositoryIdByUrl(url)

        return if (normalizedUrl.startsWith("${GITHUB_DOMAIN}/")) {
            normalizedUrl.substring(GITHUB_DOMAIN.length + 1)
        } else if (normalizedUrl.contains(JETBRAINS_TEAM_DOMAIN)) {
            // For jetbrains.team, only the last path segment is kept:
            // "git.jetbrains.team/proj/repo" gives "repo".
            val lastSlashIndex = normalizedUrl.lastIndexOf('/')
            if (lastSlashIndex >= 0 && lastSlashIndex < normalizedUrl.length - 1) {
                normalizedUrl.substring(lastSlashIndex + 1)
            } else {
                normalizedUrl
            }
        } else {
            normalizedUrl
        }
    }

    private fun isGitHubUrl(url: String): Boolean {
        val normalizedUrl = getRepositoryIdByUrl(url)
        return normalizedUrl.startsWith("${GITHUB_DOMAIN}/")
    }

    /**
     * Parses repository information from a remote URL.
     */
    fun parseRepositoryExtended(
        gitRemoteUrl: String,
        customerCode: String? = null,
    ): RepositoryExtended {
        val id = getRepositoryIdByUrl(gitRemoteUrl)

        // GitHub IDs use owner/repo. jetbrains.team IDs use their last two segments when there are
        // at least three. All other IDs fall back to extractLegacyRepositoryId.
        val sourceId = when {
            isGitHubUrl(gitRemoteUrl) -> {
                // For GitHub, sourceId is {owner}/{repo_name} without .git suffix
                extractLegacyRepositoryId(gitRemoteUrl)
            }
            else -> {
                val normalized = getRepositoryIdByUrl(gitRemoteUrl)
                when {
                    normalized.contains(JETBRAINS_TEAM_DOMAIN) -> {
                        val parts = normalized.split('/')
                        // Example: "git.jetbrains.team/proj/repo" splits into 3 parts and gives
                        // "proj/repo". Fewer parts fall back to the last-segment form.
                        if (parts.size >= 3) {
                            "${parts[parts.size - 2]}/${parts[parts.size - 1]}"
                        } else {
                            extractLegacyRepositoryId(gitRemoteUrl)
                        }
                    }
                    else -> {
                        // For other sources, sourceId is the normalized URL
                        extractLegacyRepositoryId(gitRemoteUrl)
                    }
                }
            }
        }

        // Any URL that is not GitHub, including hosts other than jetbrains.team, is labelled
        // SPACE.
        return RepositoryExtended(
            id = id,
            customerCode = customerCode,
            source = if (isGitHubUrl(gitRemoteUrl)) RepositorySource.GITHUB else RepositorySource.SPACE,
            sourceId = sourceId,
        )
    }
}
