/*
 * Drives two command-line entry points on temp files. The first is the prettify-jsonl subcommand,
 * run through CodeFeaturesCommand with the subcommands of CodeFeatures. The second is the
 * top-level main, which writes files listed in a JSONL file under a root directory.
 */
package ai.grazie.code.features.cli

import com.github.ajalt.clikt.core.subcommands
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class CodeFeaturesCommandTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `prettify-jsonl removes a nested property, also inside arrays`() {
        val input = dir.resolve("in.jsonl").apply {
            writeText("""{"a":{"b":1,"c":2},"d":3}""" + "\n" + """{"a":[{"b":1,"e":4},5]}""" + "\n")
        }
        val output = dir.resolve("out.jsonl")
        CodeFeaturesCommand().subcommands(CodeFeatures.commands())
            .parse(arrayOf("prettify-jsonl", input.toString(), output.toString(), "--remove-property", "a:b"))
        val text = output.readText()
        assertFalse("\"b\"" in text)
        assertTrue("\"c\": 2" in text && "\"e\": 4" in text && "\"d\": 3" in text && "5" in text)
        // Two input lines becoming more than four output lines shows the records were
        // pretty-printed.
        assertTrue(text.lines().size > 4, "pretty-printed over several lines")
    }

    @Test
    fun `restore start writes the files and skips one that exists`() {
        val root = dir.resolve("project")
        root.resolve("old.txt").also { it.parent.toFile().mkdirs() }.writeText("kept")
        val jsonl = dir.resolve("files.jsonl").apply {
            writeText("""{"path":"src/a/New.kt","content":"fun a() = 1\n"}""" + "\n" + """{"path":"old.txt","content":"new"}""" + "\n")
        }
        // The missing directories src/a are created for New.kt, while old.txt keeps "kept" instead
        // of being overwritten with "new".
        main(arrayOf(root.toString(), jsonl.toString()))
        assertEquals("fun a() = 1\n", root.resolve("src/a/New.kt").readText())
        assertEquals("kept", root.resolve("old.txt").readText())
    }
}
