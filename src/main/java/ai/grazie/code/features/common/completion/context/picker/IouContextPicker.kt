package ai.grazie.code.features.common.completion.context.picker

import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList

/**
 * Orders the contexts by the overlap (intersection over union) of their [tokens] with the tokens
 * of the [window] characters before the caret, highest first; contexts with no common token are
 * dropped.
 */
fun <Path, T> iouContextPicker(window: Int, tokens: (String) -> Set<T>): ContextPicker<Path> =
    ContextPicker { _, originText, offset, contexts ->
        val caretTokens = tokens(originText.substring((offset - window).coerceAtLeast(0), offset.coerceIn(0, originText.length)))
        // Every candidate is collected before the first one is emitted.
        contexts.toList()
            .map { context -> context to iou(caretTokens, tokens(context.content)) }
            .filter { (_, score) -> score > 0.0 }
            .sortedByDescending { (_, score) -> score }
            .map { (context, _) -> context }
            .asFlow()
    }

private fun <T> iou(a: Set<T>, b: Set<T>): Double {
    // Example: a={x,y,z} and b={y,z,w} give common 2, union 4 and a score of 0.5. When both sets
    // are empty the score is 0.0, not a division by zero.
    val common = a.count { it in b }
    val union = a.size + b.size - common
    return if (union == 0) 0.0 else common.toDouble() / union
}

