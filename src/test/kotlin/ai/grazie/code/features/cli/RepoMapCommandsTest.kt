/*
 * Builds a six-file project in Kotlin, Java and Python and drives the repomap commands, which read
 * commands from standard input as a prompt. run swaps System.in and System.out around one parse
 * and cuts path prefixes from the output. prompt sends a batch of commands separated by `help` and
 * ending with `exit`, then splits the output at each help text, so answers[i] holds the non-blank
 * lines for command i. It also cuts each line at " (PageRank", dropping the score.
 */
package ai.grazie.code.features.cli

import com.github.ajalt.clikt.core.subcommands
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.assertEquals

class RepoMapCommandsTest {
    @TempDir
    lateinit var tmp: Path

    // Service uses Repository and Validator, Validator uses Helper, Controller uses Repository, and the
    // Python script uses Repository's save, Validator's check and Service.
    private fun project(): Path = tmp.resolve("p").also { root ->
        mapOf(
            "src/main/kotlin/app/store/Repository.kt" to "package app.store\n\nclass Repository {\n    fun save(item: String) {}\n}\n",
            "src/main/kotlin/app/Service.kt" to "package app\n\nimport app.store.Repository\nimport app.util.Validator\n\n" +
                "class Service(val repository: Repository) {\n    fun keep(x: String) {\n        repository.save(x)\n        Validator.check(x)\n    }\n}\n",
            "src/main/kotlin/app/Controller.kt" to "package app\n\nimport app.store.Repository\n\nclass Controller(val repository: Repository)\n",
            "src/main/java/app/util/Validator.java" to "package app.util;\n\nimport app.text.Helper;\n\npublic class Validator {\n" +
                "    public static boolean check(String s) {\n        return Helper.trim(s) != null;\n    }\n}\n",
            "src/main/java/app/text/Helper.java" to "package app.text;\n\npublic class Helper {\n    public static String trim(String s) {\n        return s.trim();\n    }\n}\n",
            "scripts/report.py" to "def report(repository):\n    repository.save(\"x\")\n    Validator.check(\"x\")\n    return Service(repository)\n",
        ).forEach { (path, text) -> root.resolve(path).also { it.parent.createDirectories() }.writeText(text) }
    }

    /** Runs the command with [input] on stdin; gives its output with paths cut to file names. */
    private fun run(input: String, vararg args: String): String {
        val out = ByteArrayOutputStream()
        val (stdin, stdout) = System.`in` to System.out
        System.setIn(input.byteInputStream())
        // Autoflush makes every println reach the buffer before it is read.
        System.setOut(PrintStream(out, true))
        try {
            CodeFeaturesCommand().subcommands(CodeFeatures.commands()).parse(args.toList())
        } finally {
            System.setIn(stdin)
            System.setOut(stdout)
        }
        // Every run of non-space characters ending in `/` is removed, so `Node: /tmp/x/p/src/A.kt`
        // becomes `Node: A.kt`.
        return out.toString().replace(Regex("""\S*/"""), "")
    }

    /** The prompt's answers to [commands], one list of lines each (the help message separates them). */
    private fun prompt(commands: List<String>, vararg args: String): List<List<String>> =
        run(commands.joinToString("\nhelp\n", postfix = "\nexit\n"), *args)
            .split(Regex("Usage:[\\s\\S]*?exit: exits the program\n")).drop(1)
            .map { block -> block.lines().filter { it.isNotBlank() }.map { it.substringBefore(" (PageRank") } }

    @Test
    fun `repomap-on-references answers the prompt with the files ranked as their references imply`() {
        val p = project()
        val answers = prompt(
            listOf(
                "nodes", "nodes-edges 1", "relevant 2 service", "most-important $p/src/main/kotlin/app",
                "most-important $p/src/main/kotlin/app/Service.kt", "most-important-rec $p/src 2",
                "similar-places $p/src/main/kotlin/app/Service.kt 150", "most-important", "most-important-rec 2",
            ),
            "repomap-on-references", p.toString(),
        )
        val node = { name: String -> "Node: $name" }
        // `nodes` lists all six files by rank.
        assertEquals(listOf("Helper.java", "Repository.kt", "Validator.java", "Service.kt", "report.py", "Controller.kt").map(node), answers[0])
        // `nodes-edges 1` shows only the top-ranked node, Helper.java, with no edges, between a
        // header line and a footer line.
        assertEquals(listOf("=== Graph Visualization ===", node("Helper.java"), "================================"), answers[1])
        assertEquals(listOf("Service.kt", "Validator.java").map(node), answers[2])
        // For a directory, only files directly in it count: Repository.kt, in app/store, is left
        // out.
        assertEquals(listOf("Service.kt", "Controller.kt").map(node), answers[3])
        // For a file, the answer is the files linked to Service.kt: the two it uses and report.py,
        // which uses it.
        assertEquals(listOf("Repository.kt", "Validator.java", "report.py").map(node), answers[4])
        // Recursive under src and limited to 2, so report.py, in scripts, cannot appear.
        assertEquals(listOf("Helper.java", "Repository.kt").map(node), answers[5])
        // Offset 150 falls on Service.kt's `repository.save(x)` line; only the header, the first
        // place and its line are checked.
        assertEquals(listOf("Found 2 similar places:", "1. report.py at offset 39", "    repository.save(\"x\")"), answers[6].take(3))
        // a missing path is reported and the prompt goes on
        assertEquals(listOf("Error: most-important command requires a path"), answers[7])
        assertEquals(listOf("Error: most-important-rec command requires a path"), answers[8])
    }

    @Test
    fun `repomap-on-imports links the Java and Kotlin files by their imports in both modes`() {
        val p = project()
        // Both import modes must give the same graph and the same similar place.
        for (mode in listOf("search", "symbol-index")) {
            val answers = prompt(
                listOf("nodes-edges", "similar-places $p/src/main/kotlin/app/Service.kt 20"),
                "repomap-on-imports", "--imports-mode", mode, p.toString(),
            )
            // drop(1) and dropLast(1) remove the header and footer lines. report.py appears
            // neither as a node nor as an edge.
            assertEquals(
                listOf(
                    "Node: Repository.kt", "Node: Helper.java", "Node: Validator.java", "   -> Helper.java [weight=1.0]",
                    "Node: Controller.kt", "   -> Repository.kt [weight=1.0]",
                    "Node: Service.kt", "   -> Repository.kt [weight=1.0]", "   -> Validator.java [weight=1.0]",
                ),
                answers[0].drop(1).dropLast(1),
                mode,
            )
            // Offset 20 lies on Service.kt's `import app.store.Repository` line, and Controller.kt
            // has that same import at the same offset.
            assertEquals(listOf("Found 1 similar places:", "1. Controller.kt at offset 20", "    import app.store.Repository"), answers[1], mode)
        }
    }

    @Test
    fun `repomap-on-references-eval prints the files most relevant to the words`() {
        // The eval command takes its words as arguments and reads nothing from stdin. The four
        // lines after the "Top 10" header are the ranking.
        val lines = run("", "repomap-on-references-eval", project().toString(), "service").lines()
        assertEquals(
            listOf("Service.kt", "Validator.java", "Repository.kt", "Helper.java").map { "Node: $it" },
            lines.dropWhile { !it.startsWith("Top 10") }.drop(1).take(4).map { it.substringBefore(" (PageRank") },
        )
    }
}
