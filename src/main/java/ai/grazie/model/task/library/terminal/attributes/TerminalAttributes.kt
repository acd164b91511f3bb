/*
 * Wraps each terminal type as a JSON attribute descriptor under a name the caller chooses, using
 * that type's generated serializer. This lets the values be added to task parameters.
 */
package ai.grazie.model.task.library.terminal.attributes

import ai.grazie.model.task.library.terminal.DeviceMetadata
import ai.grazie.model.task.library.terminal.TerminalHistory
import ai.grazie.model.task.library.terminal.TerminalMetadata
import ai.grazie.utils.attributes.AttributeDescriptor

class DeviceMetadataAttr(name: String) : AttributeDescriptor.Json<DeviceMetadata>(name, DeviceMetadata.serializer())

class TerminalMetadataAttr(name: String) : AttributeDescriptor.Json<TerminalMetadata>(name, TerminalMetadata.serializer())

class TerminalHistoryAttr(name: String) : AttributeDescriptor.Json<TerminalHistory>(name, TerminalHistory.serializer())

/**
 * Carries a single history entry, apart from the whole history.
 */
class TerminalHistoryEntryAttr(name: String) :
    AttributeDescriptor.Json<TerminalHistory.HistoryEntry>(name, TerminalHistory.HistoryEntry.serializer())
