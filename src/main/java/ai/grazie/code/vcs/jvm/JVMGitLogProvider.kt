/*
 * Reads commit history from a local Git repository by running git with a custom pretty format and
 * parsing the output into GitCommit values. log and headCommit both pass FORMAT to git and hand
 * stdout to parseGitCommits, while refExists decides which refs log may use.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitCommit
import ai.grazie.code.vcs.model.GitCommitMeta
import ai.grazie.code.vcs.model.GitLogProvider
import ai.grazie.code.vcs.model.GitUser
import java.nio.file.Path
import kotlin.time.Instant

public object JVMGitLogProvider : GitLogProvider<Path> {
    // Records are framed by \x01\x01 ... \x03\x03 and fields split by \x02\x02, as parseGitCommits reads them
    internal const val FORMAT = "%x01%x01%H%x02%x02%an%x02%x02%ae%x02%x02%at%x02%x02%s%x02%x02%b%x03%x03"

    override suspend fun log(range: Pair<String, String>, repositoryRoot: Path, strict: Boolean): List<GitCommit> {
        val from = range.first
        val toCandidate = range.second
        // The end ref falls back to HEAD only when not strict; strict mode returns an empty list
        // instead.
        val to = if (refExists(repositoryRoot, toCandidate)) {
            toCandidate
        } else if (!strict) {
            check(refExists(repositoryRoot, "HEAD")) {
                "Neither '$toCandidate' nor 'HEAD' exist in this repository."
            }
            "HEAD"
        } else return emptyList()

        val rangeArg = when {
            // Equal endpoints list just that one commit; a missing start ref in lenient mode lists
            // all history reachable from the end ref.
            from == to -> listOf("--no-walk=sorted", to)
            refExists(repositoryRoot, from) -> listOf("$from..$to")
            strict -> return emptyList()
            else -> listOf(to)
        }

        val stdout = git(*(arrayOf("log", "--pretty=format:$FORMAT") + rangeArg), repositoryRoot = repositoryRoot)
        return parseGitCommits(stdout)
    }

    override suspend fun headCommit(repositoryRoot: Path): GitCommit? {
        val stdout = git("show", "--pretty=format:$FORMAT", "--no-patch", "HEAD", repositoryRoot = repositoryRoot)
        return parseGitCommits(stdout).firstOrNull()
    }

    private fun parseGitCommits(stdout: String): List<GitCommit> {
        // Splitting on both open and close markers leaves filler pieces between records, such as
        // the empty leading piece; they lack six fields and are dropped by the size check.
        val records = stdout.split("\u0001\u0001", "\u0003\u0003")
        return records.mapNotNull { record ->
            // fields: hash, author name, author email, epoch seconds, then the two message parts
            val parts = record.split("\u0002\u0002")
            if (parts.size != 6) return@mapNotNull null
            GitCommit(
                hash = parts[0],
                meta = GitCommitMeta(
                    parts[4],
                    parts[5],
                    GitUser(parts[1], parts[2]),
                    Instant.fromEpochMilliseconds(parts[3].toLong() * 1000),
                )
            )
        }
    }

    private suspend fun refExists(repositoryRoot: Path, ref: String): Boolean {
        if (ref.isBlank()) return false

        // Appending ^{commit} requires the ref to resolve to a commit; any exception from git
        // counts as the ref not existing.
        return runCatching {
            git("rev-parse", "--verify", "--quiet", "$ref^{commit}", repositoryRoot = repositoryRoot)
        }.isSuccess
    }
}
