/*
 * Tests the splitters that cut source text into a prefix, middle and suffix for completion, plus
 * the Python split processing strategies that rewrite a split afterwards. It covers Python
 * grammar-based cuts, Kotlin block-beginning cuts, seeded Python token cuts and indent-based cuts.
 * Cuts become Split.Parts through toSplit, and in every case asserted here, prefix, middle and
 * suffix concatenate back to the original text. The processing tests write and read splits as
 * JSONL before passing them to processSplits, the same path a split file takes.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.features.cli.IndentBasedSplitter
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.processing.processSplits
import ai.grazie.code.features.kotlin.KotlinParser
import ai.grazie.code.features.kotlin.completion.splitting.KotlinBlockBeginningSplitter
import ai.grazie.code.features.kotlin.completion.splitting.findEnclosingBlockEnd
import ai.grazie.code.features.python.cli.completion.splitting.pythonSplitProcessingStrategies
import ai.grazie.code.features.python.completion.splitting.PythonGrammarBasedSplitter
import ai.grazie.code.files.model.Language
import fleet.com.jetbrains.lang.syntax.descendants
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class SplittersTest {
    @TempDir
    lateinit var dir: Path

    /**
     * trimIndent plus a final newline gives column-zero code; the fixture includes blank lines, a
     * call spanning two lines and a comment before `area`.
     */
    private val python = """
        import os


        class Shape:
            def __init__(self, size):
                self.size = max(
                    size, 0)

            # the area
            def area(self):
                if self.size > 0:
                    return self.size ** 2
                return 0
    """.trimIndent() + "\n"

    @Test
    fun `python function name and function body cuts`() {
        val file = dir.resolve("shape.py").apply { writeText(python) }
        val splits = PythonGrammarBasedSplitter().splitFile(
            file,
            SplittingConfiguration.File(setOf(PythonGrammarBasedSplitter.Strategy.FunctionName, PythonGrammarBasedSplitter.Strategy.FunctionBody)),
        )
        val byType = splits.groupBy { it.type }
        // Exactly one cut of each type is expected, and the name cut is the one at `area`, even
        // though the class also defines __init__.
        val name = byType.getValue("FunctionName").single()
        assertEquals(python.substringBefore("area(self)"), name.parts.prefix)
        // The middle runs from the function name to the end of its body without the newline, which
        // goes to the suffix.
        assertEquals("area(self):\n        if self.size > 0:\n            return self.size ** 2\n        return 0", name.parts.middle)
        assertEquals("\n", name.parts.suffix)
        val body = byType.getValue("FunctionBody").single()
        // The body cut starts at the first statement, after its indentation.
        assertEquals(python.substringBefore("if self.size"), body.parts.prefix)
        assertEquals(SplittingEndStrategy.Block, body.endType)
    }

    @Test
    fun `kotlin block beginning cuts`() {
        val text = "class A {\n    fun f(x: Int): Int {\n        if (x > 0) {\n            return x\n        }\n        return 0\n    }\n}\n"
        val root = KotlinParser().parse(text) {}
        // Random(1) fixes the splitter's random choices so the assertions are repeatable.
        val splitter = KotlinBlockBeginningSplitter(text, Random(1), false)
        // Every syntax node is offered to the splitter, and the cuts it returns become Splits of
        // this text.
        val splits = root.descendants().flatMap { splitter.processNode(it) }.map { it.toSplit(dir, text) }.toList()
        assertEquals(3, splits.size)
        val ifBody = splits.last().parts
        // The last cut is the innermost if block: its middle is exactly its one statement, and its
        // suffix starts right after it.
        assertEquals(Split.Parts(text.substringBefore("return x"), "return x", text.substringAfter("return x")), ifBody)
        // From the start of "return x", the enclosing block ends right after "return x", before
        // the newline and the closing brace.
        assertEquals(text.indexOf("return x") + "return x".length, findEnclosingBlockEnd(text.indexOf("return x"), text, root, Random(1), false))
    }

    @Test
    fun `python token middle cuts start on no whitespace`() {
        val text = "s = \"a    b\"\n"
        // One cut per seed over 20 seeds; the string literal holds a run of four spaces, and no
        // seed may start a cut on any whitespace.
        val starts = (0 until 20).flatMap { seed ->
            PythonGrammarBasedSplitter().createCuts(text, SplittingStrategy.MiddleOfToken, false, SplittingEndStrategy.Immediate, Random(seed)).map { it.start }
        }
        assertEquals(20, starts.size)
        assertTrue(starts.none { text[it].isWhitespace() }, "starts $starts")
    }

    @Test
    fun `indent based block cut`() {
        // The text is YAML-like: "setup:" and its nested "steps:" both have indented children,
        // while "name: demo" and "end: true" do not.
        val text = "setup:\n  name: demo\n  steps:\n    - build\n    - test\nend: true\n"
        val cuts = IndentBasedSplitter.createAllCuts(text, SplittingConfiguration.File(setOf(SplittingStrategy.BlockBeginning)))
        assertEquals(
            listOf(Split.Parts("", "setup:\n  name: demo\n  steps:\n    - build\n    - test", "\nend: true\n"),
                Split.Parts("setup:\n  name: demo\n  ", "steps:\n    - build\n    - test", "\nend: true\n")),
            cuts.map { it.toSplit(dir, text).parts },
        )
    }

    @Test
    fun `drop suffix on a split file drops the imports only the suffix used`() {
        // The middle uses only `re`, and the suffix uses only `os`.
        val prefix = "import os\nimport re\n\ndef f(p):\n    return "
        val split = Split(dir.resolve("a.py"), "FunctionName", SplittingEndStrategy.Block, Split.Parts(prefix, "re.sub('x', '', p)", "\n\nprint(os.sep)\n"))
        val file = dir.resolve("splits.jsonl")
        writeSplits(dir, file, sequenceOf(split), Language.python)
        val processor = pythonSplitProcessingStrategies().getValue(SplitProcessingStrategy.DropSuffix)
        val processed = processSplits(readSplits(dir, file).asSequence(), SplitProcessingStrategy.DropSuffix, processor, 1.0, 7).single()
        // DropSuffix removes the suffix and the `import os` that only the suffix needed, and keeps
        // `import re`, which the middle still uses.
        assertEquals("import re\n\ndef f(p):\n    return ", processed.parts.prefix)
        assertEquals(split.parts.middle, processed.parts.middle)
        // Whatever is left of the suffix is at most a single newline.
        assertTrue(processed.parts.suffix in setOf("", "\n"))
    }

    @Test
    fun `names in f-string replacement fields count as uses of an import`() {
        val strategies = pythonSplitProcessingStrategies()
        fun process(strategy: SplitProcessingStrategy, prefix: String, middle: String, suffix: String) =
            processSplits(sequenceOf(Split(dir.resolve("a.py"), "FunctionName", SplittingEndStrategy.Block, Split.Parts(prefix, middle, suffix))),
                strategy, strategies.getValue(strategy), 1.0, 7).single().parts.prefix
        // `json` is used in the prefix only inside an f-string replacement field, so
        // DropMiddleExclusiveImports must keep the import even though the middle also uses json.
        val usedInPrefix = "import json\n\ndef f(p):\n    print(f\"{json.dumps(p)}\")\n    return "
        assertEquals(usedInPrefix, process(SplitProcessingStrategy.DropMiddleExclusiveImports, usedInPrefix, "json.loads(p)", "\n"))
        val prefix = "import json\n\ndef f(p):\n    return "
        // The suffix's only use of `json` sits inside an f-string next to an escaped `{{x}}` and a
        // nested `{9}` format spec; that use must still be found, so DropSuffix removes "import
        // json\n" and leaves the blank line after it.
        assertEquals("\ndef f(p):\n    return ", process(SplitProcessingStrategy.DropSuffix, prefix, "p", "\nprint(f'{{x}} {json.dumps(1)!r:>{9}}')\n"))
    }
}
