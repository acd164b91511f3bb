package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.CollectedContext
import kotlinx.coroutines.flow.Flow

/**
 * Picks, and may reorder, the contexts for a caret at [offset] in [origin], whose text is
 * [originText].
 */
fun interface ContextPicker<Path> {
    /**
     * The returned flow replaces the input. A picker may collect all of the input before it emits
     * anything.
     */
    suspend fun pick(origin: Path, originText: String, offset: Int, contexts: Flow<CollectedContext<Path>>): Flow<CollectedContext<Path>>
}

/** Keeps every context, in order. */
fun <Path> allContextPicker(): ContextPicker<Path> = ContextPicker { _, _, _, contexts -> contexts }
