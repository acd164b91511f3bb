/*
 * Describes the "terminal-explain-command" task and builds calls to it from device metadata,
 * terminal metadata, terminal history and a command string. The nested Default object supplies the
 * tag, and Schema supplies the attribute descriptors used as parameter keys. default() combines
 * the task name with that tag and fills one parameter per Schema descriptor.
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
public object TerminalExplainCommandTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("terminal-explain-command")

    /**
     * Each argument is stored under its own Schema descriptor, so the call carries exactly four
     * parameters.
     */
    public fun default(device: DeviceMetadata, terminal: TerminalMetadata, history: TerminalHistory, command: String): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build {
            add(Schema.device, device)
            add(Schema.terminal, terminal)
            add(Schema.history, history)
            add(Schema.command, command)
        })

    public object Default : TaskTagDescriptor.Stable {
        override val tag: TaskTag = TaskTag("llm-default")
    }

    /**
     * The strings given to the descriptors, such as "device" and "command", are the parameter key
     * names.
     */
    public object Schema : TaskSchemaDescriptor {
        public val device: DeviceMetadataAttr = DeviceMetadataAttr("device")
        public val terminal: TerminalMetadataAttr = TerminalMetadataAttr("terminal")
        public val history: TerminalHistoryAttr = TerminalHistoryAttr("history")
        public val command: AttributeDescriptor.Text = AttributeDescriptor.Text("command")

        /**
         * Holds the same four descriptors that default() fills, in the same order, so changes to
         * one should be mirrored in the other.
         */
        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> = listOf(device, terminal, history, command)
    }
}
