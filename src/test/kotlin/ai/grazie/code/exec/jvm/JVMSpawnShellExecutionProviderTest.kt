/*
 * Runs real commands through JVMSpawnShellExecutionProvider with /bin/sh, blocking on each with
 * runBlocking, and checks the ExecutionResult. The tests cover separate standard output and error
 * output, the exit code, the working directory and environment passed in, quoting and backslashes
 * left to the shell, and the kill once a timeout passes.
 */
package ai.grazie.code.exec.jvm

import ai.grazie.code.exec.model.TerminalExecutionProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTime

class JVMSpawnShellExecutionProviderTest {
    @TempDir
    lateinit var dir: Path

    private val shell = JVMSpawnShellExecutionProvider(shell = "/bin/sh")

    @Test
    fun `a command with quoted arguments runs in the given directory with the given environment`() = runBlocking {
        // `'it''s'` is two adjacent single-quoted words, which the shell joins into `its`.
        // `${'$'}` stops Kotlin interpolation, so the shell itself expands $GREETING. pwd is
        // compared with toRealPath, the directory with symlinks resolved.
        val result = shell.execute("""printf '%s|' "a  b" 'it''s' "${'$'}GREETING"; pwd""", mapOf("GREETING" to "hi there"), dir, 10.seconds)
        assertEquals("a  b|its|hi there|${dir.toRealPath()}\n", result.output)
        assertEquals("", result.error)
        assertEquals(0, result.exitCode)
    }

    @Test
    fun `backslashes reach the shell as written`() = runBlocking {
        // With a null directory and no environment, each escape must arrive unchanged: printf
        // turns `\t` into a tab, while quoted `a\b`, `"\""` and the escaped backquote print
        // literally.
        val result = shell.execute("""printf 'a\tb|\n'; printf '%s|' 'a\b' "q'x" "\"" \`""", emptyMap(), null, 10.seconds)
        assertEquals("a\tb|\na\\b|q'x|\"|`|", result.output)
    }

    @Test
    fun `a failing command gives its error output and exit code`() = runBlocking {
        val result = shell.execute("echo out; echo oops >&2; exit 3", emptyMap(), null, 10.seconds)
        assertEquals("out\n", result.output)
        assertEquals("oops\n", result.error)
        assertEquals(3, result.exitCode)
    }

    @Test
    fun `a command past its timeout is killed`() = runBlocking {
        lateinit var result: TerminalExecutionProvider.ExecutionResult
        // A 20-second sleep against a 500 ms timeout. Output written before the kill is kept, the
        // error text holds "Timed out", and the whole call must end well under 10 seconds.
        val took = measureTime { result = shell.execute("echo started; sleep 20; echo never", emptyMap(), null, 500.milliseconds) }
        assertTrue(took < 10.seconds, "took $took")
        assertEquals("started\n", result.output)
        assertTrue("Timed out" in result.error)
        assertNotEquals(0, result.exitCode)
    }
}
