package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.features.common.cli.completion.splitting.CodeEngineSplitPayloadJson
import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.toJsonObject
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.Language
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString
import kotlin.time.Duration
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** A split with the contexts collected for it, how long that took, and whether it failed. */
data class SplitAndContext(
    val split: Split,
    val contexts: List<CollectedContext<Path>>,
    val duration: Duration,
    val failed: Boolean = false,
)

@Serializable
data class ContextJson(val path: String, val content: String, val type: String)

/** One line of a context file: the split's fields, then its contexts, the duration in milliseconds and the failed flag. */
@Serializable
data class SplitAndContextJson(
    val path: String,
    val prefix: String,
    val middle: String,
    val suffix: String,
    val splitter: CodeEngineSplitPayloadJson,
    val contexts: List<ContextJson>,
    val duration: Long,
    val failed: Boolean,
)

/**
 * The JSON line; paths are relative to [directory]. With a [contentLengthLimit] of 0 or more the
 * contents are cut so that their sum stays below it (a context cut to nothing is left out).
 */
fun SplitAndContext.toJsonString(directory: Path, language: Language, contentLengthLimit: Int): String {
    /**
     * The -1 keeps the sum strictly below the limit, and a negative limit means no limit. With a
     * limit of 10 and contexts of 6 and 8 characters, 6 and 3 are kept, 9 in all.
     */
    var left = if (contentLengthLimit < 0) Int.MAX_VALUE else contentLengthLimit - 1
    val contextsJson = contexts.mapNotNull { context ->
        val content = context.content.take(left.coerceAtLeast(0))
        left -= content.length
        // A context that was empty from the start is kept; only one emptied by the cut is dropped.
        if (content.isEmpty() && context.content.isNotEmpty()) null
        else ContextJson(directory.relativize(context.path).invariantSeparatorsPathString, content, context.type.id)
    }
    /**
     * This local shadows the split property from here on.
     */
    val split = split.toJsonObject(directory, language)
    val json = SplitAndContextJson(
        split.path, split.prefix, split.middle, split.suffix, split.splitter,
        contextsJson, duration.inWholeMilliseconds, failed,
    )
    return Json.encodeToString(SplitAndContextJson.serializer(), json)
}
