/*
 * Checks the task model from three sides. A library task call carries its id and attributes.
 * Parameters survive a round trip through their JSON serializer. The default registry finds tasks
 * by name and tag and rejects duplicate ids when it is built.
 */
package ai.grazie.model.task

import ai.grazie.model.task.engine.DefaultTasksRegistry
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.vcs.VcsGenerateCommitMessageTask
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

@Suppress("DEPRECATION")
class TaskModelTest {
    /**
     * The schema gives the attribute keys used to read the call's parameters.
     */
    private val schema = VcsGenerateCommitMessageTask.LLM.IJ.Slow.Schema

    @Test
    fun `a library call carries its id and the given attributes, and an absent optional one stays out`() {
        val call = VcsGenerateCommitMessageTask.default(diff = "+a", text = "msg")
        assertEquals("vcs-generate-commit-message", call.id.name.name)
        assertEquals("llm-ij-slow-default", call.id.tag.name)
        val attributes = call.parameters.attributes
        assertEquals("+a", attributes.getText(schema.diff.key)?.value)
        assertEquals("msg", attributes.getText(schema.text.key)?.value)
        // The instruction was not passed, so no attribute exists for it.
        assertNull(attributes.getText(schema.instruction.key))
    }

    @Test
    fun `parameters written by the serializer read back to the same attributes`() {
        val parameters = TaskParameters.build {
            add(schema.diff, "d")
            add(schema.instruction, "i")
        }
        // Parameters are written to JSON text and parsed back with the same serializer.
        val text = JSON.Default.string(TaskParameters.Serializer, parameters)
        val read = JSON.Default.parse(TaskParameters.Serializer, text)
        assertEquals(parameters.attributes, read.attributes)
        // A key built from the plain name "instruction" finds the value, so the serializer keeps
        // the key name.
        assertEquals(Attributes.Value.Text("i"), read.attributes.getText(Attributes.Key.Text("instruction")))
    }

    @Test
    fun `the registry finds a task by name and tag and refuses two tasks with one id`() {
        // Builds a minimal task whose only member is an id made from the name and tag.
        fun task(name: String, tag: String) = object : Task { override val taskId = TaskName(name).tag(TaskTag(tag)) }
        val fast = task("complete", "fast")
        val registry = DefaultTasksRegistry(listOf(fast, task("complete", "slow")))
        assertEquals(fast, registry[TaskID(TaskName("complete"), TaskTag("fast"))])
        // The name matches but the tag does not, so the lookup returns null.
        assertNull(registry[TaskName("complete").tag(TaskTag("other"))])
        // Two tasks with the same name and tag make the registry fail as soon as it is built.
        assertFailsWith<IllegalStateException> { DefaultTasksRegistry(listOf(fast, task("complete", "fast"))) }
    }
}
