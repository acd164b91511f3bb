/*
 * Checks that ignore-file filters prune a real directory walk. Each test writes files into a JUnit
 * temp directory and builds a filter from the ignore files under that root. The filter is adapted
 * with toTraversalFilter and passed to traverseAllFilesUnder, and the sorted root-relative paths
 * it yields are compared with the expected survivors. The first test reads one top-level
 * .gitignore; the second uses the generic filter, where a nested .gitignore scopes its rules to
 * its own subtree.
 */
package ai.grazie.code.files

import ai.grazie.code.files.model.ignore.createGenericDotIgnoreFilter
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.files.model.traverseAllFilesUnder
import ai.solromex.rag.base.files.JVMFileSystemProvider
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.invariantSeparatorsPathString
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DotIgnoreTraversalTest {
    @TempDir
    lateinit var root: Path

    /**
     * Creates missing parent directories first, so deep paths such as "gen/a/b/c.txt" can be
     * written directly.
     */
    private fun file(relative: String, text: String = "x") =
        root.resolve(relative).also { it.parent.createDirectories() }.writeText(text)

    /**
     * Forward-slash relative paths, sorted, keep the comparison independent of the platform
     * separator and of traversal order.
     */
    private fun files(relative: List<Path>) = relative.map { root.relativize(it).invariantSeparatorsPathString }.sorted()

    @Test
    fun `gitignore rules hide and show the right files during traversal`() = runBlocking {
        file(".gitignore", "# comment\n*.log\n!keep.log\nbuild/\n/secret.txt\ngen/**/*.txt\nv?.[ch]\n")
        listOf(
            "a.kt", "x.log", "keep.log", "build/out.kt", "src/build", "src/secret.txt", "secret.txt",
            "gen/a/b/c.txt", "gen/c.md", "v1.c", "v1.cpp", "v10.c", "build/keep.log", ".git/config",
        ).forEach { file(it) }
        val fs = JVMFileSystemProvider.ReadOnly
        val filter = createTopLevelDotIgnoreFilter(setOf(root), fs).toTraversalFilter()
        // The .gitignore file itself is yielded, while .git/config is not, although no rule names
        // .git.
        assertEquals(
            listOf(".gitignore", "a.kt", "gen/c.md", "keep.log", "src/build", "src/secret.txt", "v1.cpp", "v10.c"),
            files(traverseAllFilesUnder(setOf(root), fs, filter).toList()),
        )
    }

    @Test
    fun `rules of a nested gitignore apply only under its own directory`() = runBlocking {
        // "*.md" hides sub/x.md and sub/deep/y.md but not the root readme.md. "/top.kt" is
        // anchored to sub, so it hides only sub/top.kt, not top.kt or sub/deep/top.kt.
        file("sub/.gitignore", "*.md\n/top.kt\n")
        listOf("readme.md", "top.kt", "sub/x.md", "sub/top.kt", "sub/deep/y.md", "sub/deep/top.kt").forEach { file(it) }
        val fs = JVMFileSystemProvider.ReadOnly
        val filter = createGenericDotIgnoreFilter(setOf(root), fs).toTraversalFilter()
        assertEquals(
            listOf("readme.md", "sub/.gitignore", "sub/deep/top.kt", "top.kt"),
            files(traverseAllFilesUnder(setOf(root), fs, filter).toList()),
        )
    }
}
