/*
 * Defines the terminal next-command prediction task: a fixed task name, a schema of four
 * attributes, and a builder that puts device, terminal, history and the typed prefix into a
 * TaskCall under the llm-default tag. The schema descriptors are also the keys the builder writes,
 * so code that builds the parameters and code that reads them share one set of names.
 */
package ai.grazie.model.task.library.terminal

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.model.task.library.terminal.attributes.DeviceMetadataAttr
import ai.grazie.model.task.library.terminal.attributes.TerminalHistoryAttr
import ai.grazie.model.task.library.terminal.attributes.TerminalMetadataAttr
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes

@Deprecated("Replace with V2 task descriptor")
public object TerminalPredictNextCommandTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("terminal-predict-next-command")

    public object Schema : TaskSchemaDescriptor {
        public val device: DeviceMetadataAttr = DeviceMetadataAttr("device")
        public val terminal: TerminalMetadataAttr = TerminalMetadataAttr("terminal")
        public val history: TerminalHistoryAttr = TerminalHistoryAttr("history")
        public val prefix: AttributeDescriptor.Text = AttributeDescriptor.Text("prefix")

        // Lists the four descriptors in the same order the default builder adds them, so an
        // attribute added here also belongs in default if calls are to carry it.
        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> = listOf(device, terminal, history, prefix)
    }

    public fun default(
        device: DeviceMetadata,
        terminal: TerminalMetadata,
        history: TerminalHistory,
        prefix: String,
    ): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build {
            // Each add goes through a Schema descriptor, so the key in the parameters is the same
            // string the schema declares, such as prefix.
            add(Schema.device, device)
            add(Schema.terminal, terminal)
            add(Schema.history, history)
            add(Schema.prefix, prefix)
        })

    public object Default : TaskTagDescriptor.Stable {
        override val tag = TaskTag("llm-default")
    }
}
