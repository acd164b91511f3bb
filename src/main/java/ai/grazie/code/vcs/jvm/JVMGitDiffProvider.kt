/*
 * Runs git commands in a repository root to read diffs, file contents at a revision and untracked
 * files. Each method builds an argument list from its flags and passes it to `git` with
 * `repositoryRoot`. Diff methods return the raw git text, while the rest hand it to
 * `GitFileDiffUtil` for binary checks or parsing. The object keeps no state between calls.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitDiffProvider
import ai.grazie.code.vcs.model.GitFilesChangeSet
import ai.grazie.code.vcs.model.GitRef
import ai.grazie.code.vcs.model.GitRelativePath
import java.nio.file.Path

public object JVMGitDiffProvider : GitDiffProvider<Path, String> {
    override suspend fun diff(
        ref: GitRef<Path>,
        paths: List<String>,
        ignoreWhitespace: Boolean
    ): String {
        val revision = ref.commit.hash
        // Both ends are the same hash, so the range becomes "hash~..hash": that commit compared
        // with its first parent.
        return diff(ref.repositoryRoot, revision to revision, paths, ignoreWhitespace)
    }

    override suspend fun diff(
        repositoryRoot: Path,
        range: Pair<String, String>,
        paths: List<String>,
        ignoreWhitespace: Boolean
    ): String {
        val listOfArguments = buildList {
            add("diff")
            add("--minimal")
            if (ignoreWhitespace) {
                add("--ignore-all-space")
            }
            // The "~" points at the parent of `range.first`, so the changes made by that first
            // commit are included; ("a", "b") becomes "a~..b".
            add("${range.first}~..${range.second}")
            // The "--" keeps paths from being read as revisions; an empty list diffs the whole
            // repository.
            if (paths.isNotEmpty()) {
                add("--")
                addAll(paths)
            }
        }

        return git(*listOfArguments.toTypedArray(), repositoryRoot = repositoryRoot)
    }

    override suspend fun diff(
        repositoryRoot: Path,
        paths: List<String>,
        ignoreWhitespace: Boolean,
        onlyCached: Boolean
    ): String {
        val listOfArguments = buildList {
            add("diff")
            add("--minimal")
            if (ignoreWhitespace) {
                add("--ignore-all-space")
            }
            if (onlyCached) {
                // With `--cached`, git compares the index with HEAD instead of the working tree
                // with the index.
                add("--cached")
            }
            if (paths.isNotEmpty()) {
                add("--")
                addAll(paths)
            }
        }

        return git(*listOfArguments.toTypedArray(), repositoryRoot = repositoryRoot)
    }

    override suspend fun getContentsAtRevision(
        repositoryRoot: Path,
        revision: String,
        relativePath: GitRelativePath<Path>,
        ignoreWhitespace: Boolean
    ): String? {
        val listOfArguments = buildList {
            add("show")
            // The "revision:path" form makes git print the file as stored at that revision.
            add("$revision:${relativePath.path}")
            if (ignoreWhitespace) {
                add("--ignore-all-space")
            }
        }

        val content = git(*listOfArguments.toTypedArray(), repositoryRoot = repositoryRoot)
        // Returns null for content judged binary.
        return content.takeIf { !GitFileDiffUtil.isBinaryContent(it) }
    }

    override suspend fun getUntracked(
        repositoryRoot: Path,
        excludeStandard: Boolean
    ): Set<GitRelativePath<Path>> {
        val listOfArguments = buildList {
            add("ls-files")
            add("--others")
            if (excludeStandard) {
                // Leaves out files matched by the standard git ignore rules.
                add("--exclude-standard")
            }
        }

        val untrackedText = git(*listOfArguments.toTypedArray(), repositoryRoot = repositoryRoot)
        return GitFileDiffUtil.toUntrackedFilesChangeSet(untrackedText)
    }

    override suspend fun localChanges(repositoryRoot: Path): GitFilesChangeSet<Path> {
        // A plain `git diff` covers only unstaged working-tree changes.
        val localChangesText = git("diff", repositoryRoot = repositoryRoot)
        return GitFileDiffUtil.toFilesChangeSet(localChangesText)
    }
}
