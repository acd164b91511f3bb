/*
 * Checks the scanning search providers over a temporary directory tree. It covers file search by
 * path words and by glob, plain and regex text search with line and column results, and regex
 * content search that returns document ranges. Each test writes its files through the file helper
 * and compares sorted, root-relative names so that traversal order and OS separators do not
 * matter. Text matches use inclusive end columns, while the content-search ranges use exclusive
 * ends, as the worked examples show.
 */
package ai.grazie.code.files

import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.filter.toExcludingTraversalFilter
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextMatch
import ai.grazie.code.files.model.search.content.scan.FsRegexContentSearch
import ai.grazie.code.files.model.search.scan.ScanFileSearchProvider
import ai.grazie.code.files.model.search.scan.ScanTextSearchProvider
import ai.solromex.rag.base.files.DocumentProvider.DocumentRange
import ai.solromex.rag.base.files.DocumentProvider.Position
import ai.solromex.rag.base.files.JVMFileSystemProvider
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.invariantSeparatorsPathString
import kotlin.io.path.writeBytes
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SearchTest {
    /**
     * JUnit fills this with a fresh temporary directory for each test.
     */
    @TempDir
    lateinit var root: Path

    private val fs = JVMFileSystemProvider.ReadOnly

    /**
     * Creates any missing parent directories before writing, so a nested path can be given
     * directly. The default content is "x".
     */
    private fun file(relative: String, text: String = "x") =
        root.resolve(relative).also { it.parent.createDirectories() }.writeText(text)

    /**
     * Paths are relativized to root, written with forward slashes and sorted, so the assertions
     * hold on any OS and in any traversal order.
     */
    private fun names(paths: List<Path>) = paths.map { root.relativize(it).invariantSeparatorsPathString }.sorted()

    @Test
    fun `file search by path words and by glob`() = runBlocking {
        listOf("src/main/FooBar.kt", "src/test/FooTest.kt", "src/main/notes.md", "build/main/FooBar.kt").forEach { file(it) }
        // Any path matching "build" under root is excluded during traversal, so
        // build/main/FooBar.kt never shows up in the results below.
        val workspace = JVMWorkspaceProvider(setOf(root), Regex("build").toExcludingTraversalFilter(setOf(root)))
        val search = ScanFileSearchProvider(fileSystemProvider = fs, workspaceProvider = workspace)
        val files = FileSearchProvider.Type.Files
        // Both words of "main foo" must appear in the path, case-insensitively. FooTest.kt lacks
        // main, notes.md lacks foo, and the build copy is filtered out.
        assertEquals(listOf("src/main/FooBar.kt"), names(search.searchFiles(listOf("main foo"), files, 10).toList()))
        // notes.md contains "src" but not "foo" and is left out, so a file here must match every
        // entry of the list.
        assertEquals(listOf("src/main/FooBar.kt", "src/test/FooTest.kt"), names(search.searchFiles(listOf("src", "foo"), files, 10).toList()))
        // A glob without a slash matches file names at any depth, which is why the two-level-deep
        // .kt files are found and notes.md is not.
        assertEquals(listOf("src/main/FooBar.kt", "src/test/FooTest.kt"), names(search.searchByGlob("*.kt", files, 10).toList()))
        // With caseSensitive = false, ".KT" matches ".kt" and "t*" matches the test directory.
        assertEquals(listOf("src/test/FooTest.kt"), names(search.searchByGlob("src/t*/*.KT", files, 10, caseSensitive = false).toList()))
        assertEquals(listOf("src/main"), names(search.searchByGlob("**/m?in", FileSearchProvider.Type.Directories, 10).toList()))
        // sibling roots where one name is a prefix of the other are both searched
        listOf("ws/a/One.kt", "ws/ab/Two.kt").forEach { file(it) }
        // Two roots are given with no filter; "ws/a" is a name prefix of "ws/ab".
        val siblings = JVMWorkspaceProvider(setOf(root.resolve("ws/a"), root.resolve("ws/ab")))
        val siblingSearch = ScanFileSearchProvider(fileSystemProvider = fs, workspaceProvider = siblings)
        assertEquals(listOf("ws/a/One.kt", "ws/ab/Two.kt"), names(siblingSearch.searchByGlob("*.kt", files, 10).toList()))
    }

    @Test
    fun `plain and regex text search give line and columns and skip binary files`() = runBlocking {
        file("a.txt", "hello world\r\nsay hello.hello\n")
        file("sub/b.txt", "no match\n  hello")
        // A file that starts with a zero byte and contains "hello" yields no matches, so it is
        // skipped as binary.
        root.resolve("bin.dat").writeBytes(byteArrayOf(0, 'h'.code.toByte()) + "hello".toByteArray())
        val workspace = JVMWorkspaceProvider(setOf(root))
        val a = root.resolve("a.txt")
        val b = root.resolve("sub/b.txt")
        // Lines and columns are zero-based, and the end column is inclusive. "hello" at the start
        // of a line spans 0 to 4, and in "say hello.hello" the two hits span 4 to 8 and 10 to 14.
        val expected = listOf(TextMatch(a, 0, 0, 4), TextMatch(a, 1, 4, 8), TextMatch(a, 1, 10, 14), TextMatch(b, 1, 2, 6))
        val plain = ScanTextSearchProvider.Plain(fileSystemProvider = fs, workspaceProvider = workspace)
        // Results are sorted by path because file order is not fixed; sortedBy is stable, so the
        // matches within a.txt keep their order.
        assertEquals(expected, plain.searchEverywhere("hello").toList().sortedBy { it.path.toString() })
        val regex = ScanTextSearchProvider.Regex(fileSystemProvider = fs, workspaceProvider = workspace)
        // The regex matches exactly the same ranges as the plain "hello" search. Its greedy [a-z]+
        // stops at the space or dot and backtracks to the final o.
        assertEquals(expected, regex.searchEverywhere(Regex("h[a-z]+o")).toList().sortedBy { it.path.toString() })
        // A non-recursive search does not enter sub/, so b.txt is not searched. The 7-character
        // "hello w" spans columns 0 to 6.
        assertEquals(listOf(TextMatch(a, 0, 0, 6)), plain.searchIn(root, "hello w", recursive = false).toList())
    }

    @Test
    fun `regex content search gives line and column ranges`() = runBlocking {
        file("a.txt", "one\ntwo three\n")
        file("b.txt", "nope")
        // Matches are grouped by file: a.txt gives one entry carrying both ranges, and b.txt gives
        // none.
        val matches = FsRegexContentSearch(fs).searchByRegex(root, Regex("t\\w+")).toList()
        assertEquals(listOf(root.resolve("a.txt")), matches.map { it.path })
        assertEquals(
            listOf(DocumentRange(Position(1, 0), Position(1, 3)), DocumentRange(Position(1, 4), Position(1, 9))),
            matches.single().ranges,
        )
        // a regex that runs past the per-file timeout cancels the whole search
        file("slow.txt", "a".repeat(30) + "!")
        // The nested quantifier never finds a b after the run of 30 a's, so the regex backtracks
        // through many ways of splitting the a's until the per-file timeout ends the search.
        val error = assertFailsWith<IllegalArgumentException> { FsRegexContentSearch(fs).searchByRegex(root, Regex("(a+)+\\1b")).toList() }
        // The message quotes the regular expression exactly as given.
        assertTrue(error.message!!.startsWith("The regular expression '(a+)+\\1b' is likely hanging"))
    }
}
