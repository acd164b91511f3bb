package ai.grazie.code.features.common.cli.completion.splitting

import java.nio.file.Path
import java.util.TreeMap
import kotlin.random.Random

/** A key of a value a splitter attaches to a [CutPoint]. */
class CutPointKey<T : Any>(private val name: String) {
    override fun toString() = name
}

/** Where the middle of the cut ends; a cut without it ends at a block end. */
val SPLITTING_END_STRATEGY_KEY = CutPointKey<SplittingEndStrategy>("splittingEndStrategy")
val SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY = CutPointKey<Boolean>("suffixStartsInTheChildScope")
val SINGLE_LINE_CUT_KEY = CutPointKey<Boolean>("singleLineCut")

/** The middle of a split to be: the text range [start, endExclusive) that [strategy] chose. */
class CutPoint(val start: Int, val endExclusive: Int, val strategy: SplittingStrategy) {
    // Each key carries its value type, so put keeps every value matching the type that get casts
    // to.
    private val values = mutableMapOf<CutPointKey<*>, Any>()

    fun <T : Any> put(key: CutPointKey<T>, value: T) {
        values[key] = value
    }

    // The cast holds because put only stores a value of the key's type.
    @Suppress("UNCHECKED_CAST")
    operator fun <T : Any> get(key: CutPointKey<T>): T? = values[key] as T?

    fun toSplit(file: Path, text: String): Split = Split(
        file,
        strategy.id,
        get(SPLITTING_END_STRATEGY_KEY) ?: SplittingEndStrategy.Block,
        Split.Parts(text.substring(0, start), text.substring(start, endExclusive), text.substring(endExclusive)),
    )

    override fun toString() = "CutPoint($start, $endExclusive, ${strategy.id}, $values)"
}

/** Something that gathers the cut points of one text. */
interface CutPointCollector {
    val cutPoints: List<CutPoint>
}

/**
 * Keeps at most [SplittingConfiguration.File.splitsPerFile] distinct cuts, picked at random, in text order.
 */
fun List<CutPoint>.selectCutsAndSort(configuration: SplittingConfiguration.File): List<CutPoint> {
    // Cuts with the same range and strategy id count as one, and the first is kept.
    val distinct = distinctBy { Triple(it.start, it.endExclusive, it.strategy.id) }
    // The configuration's Random decides the pick, so the same Random state gives the same cuts.
    val selected = if (distinct.size > configuration.splitsPerFile) distinct.shuffled(configuration.random).take(configuration.splitsPerFile) else distinct
    // Cuts are sorted by start, and cuts that share a start by their end.
    return selected.sortedWith(compareBy({ it.start }, { it.endExclusive }))
}

/** The offset before the line breaks that end right at [offset]. */
fun advanceBackThroughLineBreaks(offset: Int, text: CharSequence): Int {
    var result = offset
    // Both \n and \r are skipped; in "ab\r\n", offset 4 gives 2.
    while (result > 0 && (text[result - 1] == '\n' || text[result - 1] == '\r')) result--
    return result
}

/**
 * The extension and top-level functions have the same JVM signature, so one needs its own JvmName.
 */
@JvmName("advanceBackThroughLineBreaksFrom")
fun Int.advanceBackThroughLineBreaks(text: CharSequence): Int = advanceBackThroughLineBreaks(this, text)

/** The offset after the line breaks that start at [offset], when [enabled]. */
fun advanceThroughLineBreaksIfEnabled(offset: Int, text: CharSequence, enabled: Boolean): Int {
    if (!enabled) return offset
    var result = offset
    // Both \n and \r are skipped; in "a\r\nb", offset 1 gives 3.
    while (result < text.length && (text[result] == '\n' || text[result] == '\r')) result++
    return result
}

/** True when no line break lies between the two offsets. */
fun onTheSameLine(offset1: Int, offset2: Int, text: CharSequence): Boolean =
    (minOf(offset1, offset2) until maxOf(offset1, offset2).coerceAtMost(text.length)).none { text[it] == '\n' }

/**
 * Without its own JvmName, this would clash with the top-level function's JVM signature.
 */
@JvmName("onTheSameLineWith")
fun Int.onTheSameLine(other: Int, text: CharSequence): Boolean = onTheSameLine(this, other, text)

/**
 * True when the offset lies strictly inside the non-blank part of a line; [bounds] maps the first
 * non-blank offset of each line to the end of its last non-blank character.
 */
fun Int.isInsideLine(bounds: TreeMap<Int, Int>): Boolean {
    // An offset before the first line's non-blank start gives false; both bounds are excluded.
    val line = bounds.floorEntry(this) ?: return false
    return this > line.key && this < line.value
}

/** Null for an empty list, else one element picked at random. */
fun <T> List<T>.singleOrRandom(random: Random): T? = if (size <= 1) singleOrNull() else random(random)

/**
 * Whether a token gives a cut at every inner offset instead of one random inner offset: the
 * system property `splitting.allCutPoints`.
 */
fun allCutPoints(): Boolean = System.getProperty("splitting.allCutPoints").toBoolean()
