package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.features.python.completion.splitting.PythonGrammarBasedSplitter
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.jupiter.api.io.TempDir

class SplittersTest {
    @TempDir
    lateinit var dir: Path

    private val python = """
        import os


        class Shape:
            def __init__(self, size):
                self.size = size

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
        val name = byType.getValue("FunctionName").single()
        assertEquals(python.substringBefore("area(self)"), name.parts.prefix)
        assertEquals("area(self):\n        if self.size > 0:\n            return self.size ** 2\n        return 0", name.parts.middle)
        assertEquals("\n", name.parts.suffix)
        val body = byType.getValue("FunctionBody").single()
        assertEquals(python.substringBefore("if self.size"), body.parts.prefix)
        assertEquals(SplittingEndStrategy.Block, body.endType)
    }
}
