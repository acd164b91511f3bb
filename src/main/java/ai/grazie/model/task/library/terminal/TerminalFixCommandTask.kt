/*
 * Describes the "terminal-fix-command" task and builds calls to it from device metadata, terminal
 * metadata and one terminal history entry. default() combines the task name with Default's tag and
 * stores each argument under the matching Schema descriptor.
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
import ai.grazie.model.task.library.terminal.attributes.TerminalHistoryEntryAttr
import ai.grazie.model.task.library.terminal.attributes.TerminalMetadataAttr
import ai.grazie.utils.attributes.AttributeDescriptor

@Deprecated("Replace with V2 task descriptor")
public object TerminalFixCommandTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("terminal-fix-command")

    /**
     * The command is a whole history entry rather than plain text, and no surrounding history is
     * sent.
     */
    public fun default(device: DeviceMetadata, terminal: TerminalMetadata, command: TerminalHistory.HistoryEntry): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build {
            add(Schema.device, device)
            add(Schema.terminal, terminal)
            add(Schema.command, command)
        })

    public object Default : TaskTagDescriptor.Stable {
        override val tag: TaskTag = TaskTag("llm-default")
    }

    public object Schema : TaskSchemaDescriptor {
        public val device: DeviceMetadataAttr = DeviceMetadataAttr("device")
        public val terminal: TerminalMetadataAttr = TerminalMetadataAttr("terminal")
        /**
         * This key is also named "command", but it holds a history entry rather than text.
         */
        public val command: TerminalHistoryEntryAttr = TerminalHistoryEntryAttr("command")

        /**
         * The JSON element type compiles only because all three descriptors are JSON attributes;
         * adding a plain text descriptor would require widening this type.
         */
        override val all: List<AttributeDescriptor.Json<out Any>> = listOf(device, terminal, command)
    }
}
