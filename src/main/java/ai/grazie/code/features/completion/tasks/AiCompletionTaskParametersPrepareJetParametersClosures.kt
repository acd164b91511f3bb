package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.model.jet.Context
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The parts of a completion request, each already cut to the character budget. */
internal data class JetTaskParameters(
    val prefix: String,
    val suffix: String,
    val filepath: String?,
    val context: Context,
)

/**
 * The collected contexts as context items under their paths relative to the workspace; a context
 * outside the workspace is left out, and once the budget is spent the rest are passed over.
 */
internal class AiCompletionTaskParametersPrepareJetParametersInlinedMapNotNullClosure<Path>(
    private val context: Flow<CollectedContext<Path>>,
    private val toRelativeFilePath: suspend (Path) -> String?,
    private val availableChars: AtomicReference<Int?>,
) : Flow<Context.Item> {
    override suspend fun collect(collector: FlowCollector<Context.Item>) {
        context.collect { collected ->
            if (availableChars.get()!! <= 0) return@collect
            // A context with no workspace-relative path is skipped whatever budget is left.
            val path = toRelativeFilePath(collected.path) ?: return@collect
            collector.emit(Context.Item(path, collected.content))
        }
    }
}

/** Takes an item, path and content, while it fits in the budget left, and lowers the budget by it. */
internal class AiCompletionTaskParametersPrepareJetParametersItemsClosure2(
    private val availableChars: AtomicReference<Int?>,
) : suspend (Context.Item) -> Boolean {
    override suspend fun invoke(item: Context.Item): Boolean {
        // A null count refuses the item and leaves the budget unchanged. Path and content are
        // counted together.
        val (usedChars, _) = countCharsAndTakeAsIs(listOf(item.path, item.content), availableChars.get()!!) ?: return false
        // Example: a budget of 1000 and an item using 300 characters leave 700 for the next item.
        availableChars.set(availableChars.get()!! - usedChars)
        return true
    }
}
