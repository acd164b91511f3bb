package ai.grazie.code.features.common.cli.completion.splitting.processing

import ai.grazie.code.features.common.cli.completion.splitting.Split
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.isRegularFile
import kotlin.random.Random
import kotlin.streams.asSequence

/** A change made to existing splits. */
enum class SplitProcessingStrategy(val id: String) {
    /** The suffix is dropped. */
    DropSuffix("DROP_SUFFIX"),

    /** The imports that only the middle uses are dropped. */
    DropMiddleExclusiveImports("DROP_MIDDLE_EXCLUSIVE_IMPORTS"),
}

/**
 * processSplits calls this once for each split it picks. The returned split takes the input's
 * place in the output.
 */
fun interface SplitProcessor {
    fun process(split: Split): Split
}

/**
 * Each split is processed with the chance [fraction] (drawn from [seed]); the others stay as they are.
 */
fun processSplits(
    splits: Sequence<Split>,
    strategy: SplitProcessingStrategy,
    processor: SplitProcessor,
    fraction: Double,
    seed: Int,
): Sequence<Split> {
    // A fraction outside [0, 1] would not fail on its own: below 0 no split is processed and above
    // 1 every split is. It is rejected here instead.
    require(fraction in 0.0..1.0) { "Fraction for ${strategy.id} must be within [0, 1], got $fraction" }
    val random = Random(seed)
    // There is one draw per split, in order, whether or not the split is processed, so the same
    // seed and input order pick the same splits. The map is lazy, so the draws happen as the
    // result is iterated. Example: with fraction 0.3, about three splits in ten are processed.
    return splits.map { if (random.nextDouble() < fraction) processor.process(it) else it }
}

/** The split files (`.jsonl`) under the directory, in path order. */
fun selectSplitFiles(directory: Path): List<Path> = Files.walk(directory).use { paths ->
    paths.asSequence().filter { it.isRegularFile() && it.extension == "jsonl" }.sorted().toList()
}
