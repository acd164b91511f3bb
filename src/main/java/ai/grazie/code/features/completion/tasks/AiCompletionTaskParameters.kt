/*
 * Builds completion task parameters from a document and a cursor offset. The text is split at the
 * offset, then one character budget is spent in a fixed order: file path first (all or nothing),
 * then the prefix, then the suffix, then context items from a flow until the budget runs out. The
 * budget lives in an AtomicReference that the context-collecting closures also read.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.Documents
import ai.grazie.model.jet.Context
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.library.code.attributes.OptContext
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.solromex.rag.base.files.DocumentProvider
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.toList

private const val DEFAULT_CHARS_LIMIT = 32000

/**
 * Offsets past the end are clamped, giving the whole text as prefix and an empty suffix. A
 * negative offset makes take throw.
 */
fun splitIntoPrefixAndSuffix(text: String, offset: Int): Pair<String, String> {
    val prefix = text.take(offset)
    val suffix = text.drop(offset)
    return prefix to suffix
}

/**
 * Convert completion parameters into task parameters
 */
suspend fun <Path, Document> prepareCompleteJetParams(
    documentProvider: DocumentProvider<Path, Document>,
    path: Path,
    offset: Int,
    context: Flow<CollectedContext<Path>>,
    prefixDescriptor: AttributeDescriptor.Text,
    suffixDescriptor: AttributeDescriptor.Text,
    filepathDescriptor: AttributeDescriptor.OptText,
    contextDescriptor: OptContext,
    charsLimit: Int = DEFAULT_CHARS_LIMIT,
    toRelativeFilePath: suspend (Path) -> String?,
): TaskParameters? {
    // A document whose text cannot be found yields null instead of parameters.
    val documentText = Documents.textByPath(documentProvider, path) ?: return null
    val (prefix, suffix) = splitIntoPrefixAndSuffix(documentText, offset)

    val (limitedPrefix, limitedSuffix, filename, limitedContext) =
        prepareJetParameters(prefix, suffix, path, context, charsLimit, toRelativeFilePath)

    return TaskParameters.build {
        add(prefixDescriptor, limitedPrefix)
        add(suffixDescriptor, limitedSuffix)
        add(filepathDescriptor, filename)
        add(contextDescriptor, limitedContext)
    }
}

internal suspend fun <Path> prepareJetParameters(
    prefix: String,
    suffix: String,
    path: Path,
    context: Flow<CollectedContext<Path>>,
    charsLimit: Int = DEFAULT_CHARS_LIMIT,
    toRelativeFilePath: suspend (Path) -> String?,
): JetTaskParameters {
    // Held in an AtomicReference so the context closures can share the remaining budget. Values
    // stored in this function are non-null, which is why the reads use !!.
    val availableChars = AtomicReference<Int?>(charsLimit)

    // A path that cannot be made relative becomes an empty string, which costs nothing.
    val filepath = toRelativeFilePath(path).orEmpty()

    // If the path is longer than the budget, it is dropped entirely and the budget stays
    // unchanged.
    val filepathAsList = countCharsAndTakeAsIs(listOf(filepath), availableChars.get()!!)
    val limitedFilepath = if (filepathAsList != null) {
        val (consumedChars, limitedFilepathAsList) = filepathAsList
        availableChars.set(availableChars.get()!! - consumedChars)
        limitedFilepathAsList.single()
    } else null

    // takeLast keeps the characters nearest the cursor. For example, a budget of 5 turns prefix
    // "abcdefgh" into "defgh".
    val limitedPrefix = countCharsAndTruncate(prefix, availableChars.get()!!, takeLast = true)
    availableChars.set(availableChars.get()!! - limitedPrefix.length)

    // The suffix only gets what the prefix left, and keeps its start next to the cursor.
    val limitedSuffix = countCharsAndTruncate(suffix, availableChars.get()!!)
    availableChars.set(availableChars.get()!! - limitedSuffix.length)

    // Context items are collected while characters remain and are placed in reverse order
    val limitedContext = AiCompletionTaskParametersPrepareJetParametersInlinedMapNotNullClosure(context, toRelativeFilePath, availableChars)
        .takeWhile(AiCompletionTaskParametersPrepareJetParametersItemsClosure2(availableChars))
        .toList()

    return JetTaskParameters(limitedPrefix, limitedSuffix, limitedFilepath, Context(*limitedContext.asReversed().toTypedArray()))
}

/**
 * availableChars cannot go negative here, because each earlier step consumes at most the remaining
 * budget.
 */
private fun countCharsAndTruncate(text: String, availableChars: Int, takeLast: Boolean = false): String {
    return if (takeLast) text.takeLast(availableChars) else text.take(availableChars)
}

/**
 * Keep the texts as is if they're not exceeding the limit,
 * otherwise skip them completely
 *
 * @return consumed chars and the same list of texts, or null if the limit is exceeded
 */
internal fun countCharsAndTakeAsIs(texts: List<String>, availableChars: Int): Pair<Int, List<String>>? {
    // A total exactly equal to the limit is accepted. With lengths 3 and 4, a limit of 7 gives (7,
    // texts), while a limit of 6 gives null.
    val usedChars = texts.fold(0) { chars, text -> chars + text.length }
    return if (usedChars > availableChars) null else usedChars to texts
}
