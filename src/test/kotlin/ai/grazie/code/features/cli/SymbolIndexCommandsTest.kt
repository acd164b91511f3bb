/*
 * Tests the build-symbol-index, evaluate-with-index and number-of-symbols subcommands end to end,
 * against a git repository of six small languages created in a temporary directory.
 * repositoryAndPatch commits the base files, appends the patch functions, saves `git diff` to a
 * patch file and then checks the files out again. Each test therefore sees the repository at its
 * first commit, with the patch kept apart and not applied. run parses arguments through the root
 * command with every subcommand registered, so each call behaves like one command-line invocation.
 * The assertions read what the commands write: the index JSON, the snapshot directory and the
 * line-based count files.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.resolve.SerializedSymbolIndex
import com.github.ajalt.clikt.core.subcommands
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.appendText
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.readLines
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class SymbolIndexCommandsTest {
    /**
     * JUnit injects a fresh directory for each test, so the repository, patch and artifact paths
     * never collide between tests.
     */
    @TempDir
    lateinit var tmp: Path

    // Per language: a file defining `existing`, and a main file the patch appends a function to that
    // calls `existing`, the patch's own `fresh` and the undefined `nowhere`.
    private val files = mapOf(
        "kt/Util.kt" to "fun existing() = 1\n",
        "kt/Main.kt" to "fun main() {\n    existing()\n}\n",
        "py/util.py" to "def existing():\n    return 1\n",
        "py/main.py" to "from util import existing\n\nexisting()\n",
        "java/Main.java" to "class Main {\n    static int existing() {\n        return 1;\n    }\n}\n",
        "js/util.js" to "function existing() {\n    return 1;\n}\n",
        "js/main.js" to "existing();\n",
        "ts/util.ts" to "export function existing() {\n    return 1;\n}\n",
        "ts/main.ts" to "existing();\n",
        "go/util.go" to "package main\n\nfunc existing() {\n}\n",
        "go/main.go" to "package main\n\nfunc main() {\n\texisting()\n}\n",
    )

    /**
     * Appended to the committed files after the first commit; Java is absent here because its
     * methods must go inside the class body, which javaAddition handles.
     */
    private val additions = mapOf(
        "kt/Main.kt" to "fun added() {\n    existing()\n    fresh()\n    nowhere()\n}\nfun fresh() = 2\n",
        "py/main.py" to "def added():\n    existing()\n    fresh()\n    nowhere()\n\ndef fresh():\n    return 2\n",
        "js/main.js" to "function added() {\n    existing();\n    fresh();\n    nowhere();\n}\nfunction fresh() {\n    return 2;\n}\n",
        "ts/main.ts" to "function added() {\n    existing();\n    existing();\n    fresh();\n    nowhere();\n}\nfunction fresh() {\n    return 2;\n}\n",
        "go/main.go" to "func added() {\n\texisting()\n\tfresh()\n\tnowhere()\n}\n\nfunc fresh() {\n}\n",
    )
    /**
     * Ends with its own closing brace, because it replaces the class's final "}\n" rather than
     * following it.
     */
    private val javaAddition = "    static void added() {\n        existing();\n        fresh();\n        nowhere();\n    }\n" +
        "    static int fresh() {\n        return 2;\n    }\n}\n"

    /**
     * Runs git in dir with stderr merged into stdout, so a failing command's check message carries
     * git's error output; returns that combined output.
     */
    private fun git(dir: Path, vararg args: String): String {
        val process = ProcessBuilder("git", *args).directory(dir.toFile()).redirectErrorStream(true).start()
        // The output is read fully before waitFor, so a command with a lot of output cannot block
        // on a full pipe.
        val out = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { out }
        return out
    }

    /** The repository at its first commit, and an absolute patch made with `git diff`. */
    private fun repositoryAndPatch(): Pair<Path, Path> {
        val repo = tmp.resolve("repo").createDirectories()
        for ((path, text) in files) repo.resolve(path).also { it.parent.createDirectories() }.writeText(text)
        git(repo, "init", "-q")
        git(repo, "add", ".")
        // The identity is passed on the command line, so the commit works on machines without a
        // configured git user.
        git(repo, "-c", "user.name=t", "-c", "user.email=t@t", "commit", "-q", "-m", "init")
        for ((path, text) in additions) repo.resolve(path).appendText(text)
        val java = repo.resolve("java/Main.java")
        // Strips the class's last "}\n" so the added methods land inside class Main, and
        // javaAddition then closes the class again.
        java.writeText(java.readText().removeSuffix("}\n") + javaAddition)
        val patch = tmp.resolve("change.patch")
        // `git diff` compares the working tree against the index, so the patch holds exactly the
        // appended and inserted lines for all six languages; it lives under tmp, so its path is
        // absolute.
        patch.writeText(git(repo, "diff"))
        // Restores every tracked file to the committed text, leaving the repository at its first
        // commit while the patch file keeps the change.
        git(repo, "checkout", "-q", ".")
        return repo to patch
    }

    /**
     * Each argument goes through toString, so Path values can be passed straight in as option
     * values.
     */
    private fun run(vararg args: Any) =
        CodeFeaturesCommand().subcommands(CodeFeatures.commands()).parse(args.map { it.toString() })

    @Test
    fun `build-symbol-index writes relative definitions and the snapshot`() {
        val (repo, _) = repositoryAndPatch()
        val out = tmp.resolve("artifact")
        run("build-symbol-index", "--repository-path", repo, "-o", out, "--copy-snapshot")

        // Definitions map a name to entries holding a repository-relative path and a character
        // offset; for "fun existing() = 1\n" the offset of `existing` is 4.
        val index = Json.decodeFromString<SerializedSymbolIndex>(out.resolve("symbol-index.json").readText())
        val existing = index.definitions.getValue("existing").associate { it.path to it.offset }
        val definingFiles = listOf("kt/Util.kt", "py/util.py", "java/Main.java", "js/util.js", "ts/util.ts", "go/util.go")
        assertEquals(definingFiles.associateWith { files.getValue(it).indexOf("existing") }, existing)
        // Only Go entries are kept, since Kotlin's Main.kt also defines `main`; in "package
        // main\n\nfunc main() {" the first "main()" starts at offset 19.
        assertEquals(listOf("go/main.go" to files.getValue("go/main.go").indexOf("main()")),
            index.definitions.getValue("main").filter { it.path.startsWith("go/") }.map { it.path to it.offset })
        assertTrue(out.resolve("snapshot/kt/Main.kt").exists())
        // The snapshot holds the working files but not the repository's .git directory.
        assertFalse(out.resolve("snapshot/.git").exists())

        // Without the flag the snapshot is left out, and a rebuild removes the earlier one.
        run("build-symbol-index", "--repository-path", repo, "-o", out)
        // Rebuilding into the same output directory without --copy-snapshot deletes the snapshot
        // left by the earlier run, while the index is still written.
        assertFalse(out.resolve("snapshot").exists())
        assertTrue(out.resolve("symbol-index.json").exists())
    }

    @Test
    fun `evaluate-with-index and number-of-symbols count the patch's references`() {
        val (repo, patch) = repositoryAndPatch()
        val out = tmp.resolve("artifact")
        run("build-symbol-index", "--repository-path", repo, "-o", out, "--copy-snapshot")
        // Per language: `existing` pre-existing, `fresh` from the patch, `nowhere` unresolved; TypeScript
        // calls `existing` twice.
        val expected = listOf("19", "7", "6", "6")

        run("evaluate-with-index", "--artifact-dir", out, "--patch-path", patch, "-o", tmp.resolve("eval.txt"))
        assertEquals(expected, tmp.resolve("eval.txt").readLines())
        // After evaluation, the snapshot's Main.kt still holds the committed text, so the patch is
        // not left applied to the artifact.
        assertTrue(out.resolve("snapshot/kt/Main.kt").readText() == files.getValue("kt/Main.kt"))

        run("number-of-symbols", "--repository-path", repo, "--patch-path", patch, "-o", tmp.resolve("n.txt"))
        assertEquals(expected, tmp.resolve("n.txt").readLines())
    }

    @Test
    fun `evaluate-with-index refuses a relative patch path and an artifact without snapshot`() {
        val (repo, patch) = repositoryAndPatch()
        val out = tmp.resolve("artifact")
        run("build-symbol-index", "--repository-path", repo, "-o", out, "--copy-snapshot")
        // Relative to the process's working directory, so it names the same file but fails the
        // absolute-path check.
        val relative = Path.of("").toAbsolutePath().relativize(patch)
        val error = assertFailsWith<IllegalArgumentException> {
            run("evaluate-with-index", "--artifact-dir", out, "--patch-path", relative, "-o", tmp.resolve("e.txt"))
        }
        assertEquals("patchPath argument must be absolute, but was $relative", error.message)

        // Rebuilding without --copy-snapshot removes the snapshot, which the next
        // evaluate-with-index run needs.
        run("build-symbol-index", "--repository-path", repo, "-o", out)
        val missing = assertFailsWith<IllegalArgumentException> {
            run("evaluate-with-index", "--artifact-dir", out, "--patch-path", patch, "-o", tmp.resolve("e.txt"))
        }
        assertEquals("\"snapshot/\" is missing in $out", missing.message)
        // Both refusals happen before anything is written to the output path.
        assertFalse(Files.exists(tmp.resolve("e.txt")))
    }
}
