/*
 * Tests the TaskCall built by the Java one-line completion task. call writes Main.java under the
 * root, puts the caret right after "int x", passes the given contexts as a flow, and requires a
 * non-null call. context() decodes the context attribute back into a Context. The tests check the
 * prefix and suffix split at the caret, the file path relative to the workspace root, the order in
 * which contexts appear, the character budget and the dropping of files outside the workspace.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.completion.tasks.java.JavaAiOneLineCompletionTask
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.model.jet.Context
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.library.code.CodeMultiLineCompleteTask
import ai.grazie.utils.json.JSON
import ai.solromex.rag.base.files.JVMFileSystemProvider
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir

@Suppress("DEPRECATION")
class AiCompletionTaskTest {
    @TempDir
    lateinit var root: Path

    /**
     * Supplies the attribute keys under which the task call stores prefix, suffix, file path and
     * context.
     */
    private val schema = CodeMultiLineCompleteTask.Jet.Schema
    private val type = ContextType("file", "File")

    private fun call(vararg contexts: CollectedContext<Path>): TaskCall {
        val file = root.resolve("src/Main.java").apply { parent.createDirectories() }
        file.writeText("class Main {\n    int x = 1;\n}\n")
        val task = JavaAiOneLineCompletionTask(JVMDocumentProvider, JVMWorkspaceProvider(setOf(root)), JVMFileSystemProvider.ReadOnly)
        // The caret offset is the length of "class Main {\n    int x", which is 22, so the suffix
        // starts at " = 1;\n}\n".
        return runBlocking { task.call(file, "class Main {\n    int x".length, flowOf(*contexts))!! }
    }

    private fun TaskCall.context(): Context? =
        parameters.attributes.getJson(schema.context.key)?.let { JSON.Default.parse(Context.serializer(), it.value) }

    @Test
    fun `a task call carries the prefix, suffix, relative file path and the contexts, last collected first`() {
        val call = call(
            CollectedContext(root.resolve("src/A.java"), "class A {}", "imports", type),
            CollectedContext(root.resolve("B.java"), "class B {}", "imports", type),
        )
        assertEquals("code-one-line-complete", call.id.name.name)
        val attributes = call.parameters.attributes
        assertEquals("class Main {\n    int x", attributes.getText(schema.prefix.key)?.value)
        assertEquals(" = 1;\n}\n", attributes.getText(schema.suffix.key)?.value)
        // The file path is relative to the workspace root.
        assertEquals("src/Main.java", attributes.getText(schema.filepath.key)?.value)
        // The second collected context (B) comes first, and its path is relative to the root, as
        // is src/A.java.
        assertEquals(Context(Context.Item("B.java", "class B {}"), Context.Item("src/A.java", "class A {}")), call.context())
    }

    @Test
    fun `contexts stop at the first that does not fit in the 32000 characters, and ones outside the workspace are left out`() {
        val call = call(
            CollectedContext(root.resolve("A.java"), "a".repeat(31_900), "imports", type),
            CollectedContext(root.resolveSibling("Outside.java"), "class O {}", "imports", type),
            CollectedContext(root.resolve("B.java"), "b".repeat(100), "imports", type),
            CollectedContext(root.resolve("C.java"), "class C {}", "imports", type),
        )
        // B is expected to be the first context that does not fit, so it and the small C after it
        // are both left out.
        assertEquals(listOf("A.java"), call.context()!!.items.map { it.path })
    }
}
