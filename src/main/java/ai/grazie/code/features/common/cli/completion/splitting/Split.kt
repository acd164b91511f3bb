package ai.grazie.code.features.common.cli.completion.splitting

import java.nio.file.Path

/**
 * One completion sample cut from a file: the text before the cut, the cut-out middle and the text
 * after it. [type] is the id of the [SplittingStrategy] that made the cut.
 */
data class Split(
    val path: Path,
    val type: String,
    val endType: SplittingEndStrategy,
    val parts: Parts,
) {
    /**
     * The three parts are stored as given; nothing here trims them or checks that they fit
     * together, and SplitJson carries them over field by field.
     */
    data class Parts(val prefix: String, val middle: String, val suffix: String)
}

/** Where the middle of a split ends. */
enum class SplittingEndStrategy {
    /** The middle is empty: it ends where it starts. */
    Immediate,

    /** At the end of the current line. */
    Line,

    /** At the end of the block the cut starts in. */
    Block,

    /** At a random line (2 up to the configured maximum) within the block. */
    RandomLine,

    /** Any of the others, picked per cut. */
    All,
}

/** The strategies every language can split with. */
fun defaultSplittingStrategies(): Set<SplittingStrategy> = setOf(
    SplittingStrategy.BlockBeginning,
    SplittingStrategy.LineBeginning,
    SplittingStrategy.MiddleOfLine,
    SplittingStrategy.MiddleOfToken,
)
