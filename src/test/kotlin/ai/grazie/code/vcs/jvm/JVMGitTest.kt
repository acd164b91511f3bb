/*
 * Runs the git command-line wrappers against a real repository created in a temp directory. A
 * repository is initialised with repo() and filled with commit(). The providers are then checked:
 * log and headCommit, remotes, branches and repository root, the diff and untracked-file queries,
 * and parsing diff text into 1-based, inclusive line blocks. A failing git call is checked for its
 * exit code.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitFilesChangeSet
import ai.grazie.code.vcs.model.GitRelativePath
import ai.grazie.code.vcs.model.GitRemote
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class JVMGitTest {
    @TempDir
    lateinit var root: Path

    /**
     * Sets the branch name, a committer identity and disabled signing, so commits work whatever
     * the machine's git configuration is.
     */
    private suspend fun repo() {
        git("init", "-q", "-b", "main", repositoryRoot = root)
        git("config", "user.name", "Ann", repositoryRoot = root)
        git("config", "user.email", "ann@example.org", repositoryRoot = root)
        git("config", "commit.gpgsign", "false", repositoryRoot = root)
    }

    /**
     * Writes the file, stages it and commits it quietly with the given message.
     */
    private suspend fun commit(file: String, text: String, message: String) {
        root.resolve(file).writeText(text)
        git("add", file, repositoryRoot = root)
        git("commit", "-q", "-m", message, repositoryRoot = root)
    }

    @Test
    fun `log, head, remotes and branches of a repo with two commits`() = runBlocking {
        repo()
        commit("a.txt", "one\n", "first")
        commit("a.txt", "two\n", "second\n\nthe body")
        git("remote", "add", "origin", root.resolve("elsewhere.git").toString(), repositoryRoot = root)

        // An empty start with "HEAD" as end returns the whole history, newest commit first.
        val all = JVMGitLogProvider.log("" to "HEAD", root)
        assertEquals(listOf("second", "first"), all.map { it.meta.subject })
        assertEquals("Ann", all[0].meta.author.name)
        assertEquals("ann@example.org", all[0].meta.author.email)
        assertEquals("the body", all[0].meta.body.trim())
        val head = JVMGitLogProvider.headCommit(root)!!
        assertEquals(all[0], head)
        // The start commit of a range is excluded, so only the commit after it is listed.
        assertEquals(listOf("second"), JVMGitLogProvider.log(all[1].hash to "HEAD", root).map { it.meta.subject })
        // strict mode gives nothing for an unknown end ref; otherwise HEAD stands in
        assertEquals(emptyList(), JVMGitLogProvider.log(all[1].hash to "nope", root, strict = true))
        // Even with an unknown start, the non-strict log still returns both commits.
        assertEquals(2, JVMGitLogProvider.log("nope" to "nope", root).size)

        assertEquals(listOf(GitRemote("origin", root.resolve("elsewhere.git").toString())), JVMGitMetaProvider.remotes(root))
        // Lists the branches that contain the given commit.
        assertEquals(setOf("main"), JVMGitMetaProvider.getBranches(root, all[1].hash))
        assertEquals(emptySet(), JVMGitMetaProvider.getBranches(root, "0".repeat(40)))
        // a detached HEAD names no branch
        git("checkout", "-q", "--detach", repositoryRoot = root)
        assertEquals(setOf("main"), JVMGitMetaProvider.getBranches(root, all[1].hash))
        // Both sides are compared as real paths, so a symlinked temp directory does not make equal
        // roots differ.
        assertEquals(root.toRealPath(), JVMGitMetaProvider.getRepositoryRoot(root.resolve("."))!!.toRealPath())
        // The temp directory's parent is expected to lie outside any repository, so no root is
        // found.
        assertNull(JVMGitMetaProvider.getRepositoryRoot(root.parent))
        val failure = assertFailsWith<GitExecutionException> { git("show", "nope", repositoryRoot = root) }
        // git exits with 128 for an unknown revision, and the exception carries that exit code.
        assertEquals(128, failure.exitCode)
    }

    @Test
    fun `added line blocks of a two-hunk diff are 1-based and inclusive in the new file`() = runBlocking {
        repo()
        // Forty lines give enough distance between the two edits that their context cannot join
        // them into one hunk.
        val old = (1..40).map { "line $it" }
        // The space in the file name checks that quoted paths in the diff header are parsed back.
        commit("my f.txt", old.joinToString("\n", postfix = "\n"), "base")
        val new = old.toMutableList().apply {
            add(2, "new A")              // hunk 1: new line 3
            set(19, "changed")           // hunk 2: replaces "line 19" at new line 20
            addAll(20, listOf("x", "y")) // new lines 21, 22
            removeAt(24)                 // a removal ("line 22") makes no block
        }
        root.resolve("my f.txt").writeText(new.joinToString("\n", postfix = "\n"))
        val diff = JVMGitDiffProvider.diff(root, ignoreWhitespace = false, onlyCached = false)
        assertEquals(2, diff.lines().count { it.startsWith("@@ ") })
        val blocks = GitFileDiffUtil.toCodeSnippetsChangeSet(diff).added
        assertEquals(listOf(Triple("my f.txt", 3, 3), Triple("my f.txt", 20, 22)), blocks.map { Triple(it.path.path, it.startLine, it.endLine) })
        // subList(start - 1, end) turns a 1-based inclusive block into Kotlin's 0-based,
        // end-exclusive range.
        assertEquals(listOf("new A", "changed", "x", "y"), blocks.flatMap { new.subList(it.startLine - 1, it.endLine) })

        root.resolve("g.txt").writeText("untracked\n")
        assertEquals(setOf(GitRelativePath<Path>("g.txt")), JVMGitDiffProvider.getUntracked(root))
        // Only the modified tracked file appears; the untracked g.txt is not part of the local
        // changes.
        assertEquals(GitFilesChangeSet<Path>(emptySet(), emptySet(), setOf(GitRelativePath("my f.txt"))), JVMGitDiffProvider.localChanges(root))
        git("rm", "-q", "--cached", "my f.txt", repositoryRoot = root)
        // Once the file is removed from the index, the diff reports it as deleted.
        assertEquals(setOf(GitRelativePath<Path>("my f.txt")), JVMGitDiffProvider.diff(root, ignoreWhitespace = false).let { GitFileDiffUtil.toFilesChangeSet<Path>(it).deleted })
    }
}
