package ai.grazie.code.features.common.cli.completion.splitting

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.isRegularFile
import kotlin.random.Random
import kotlin.streams.asSequence

/**
 * What to split: the files under [inputDirectory] with one of [fileExtensions] (dot-folders
 * skipped), each split as [fileConfiguration] says.
 */
data class SplittingConfiguration(
    val inputDirectory: Path,
    val fileExtensions: Set<String>,
    val fileConfiguration: File,
) {
    /**
     * How to split one file: the cut strategies, whether a middle takes the line breaks after it,
     * where a middle ends (null for any), the random source, the largest line count of a
     * [SplittingEndStrategy.RandomLine] end and how many splits one file gives at most.
     */
    data class File(
        val strategies: Set<SplittingStrategy>,
        val fastForwardNewlines: Boolean = false,
        val endStrategy: SplittingEndStrategy? = null,
        val random: Random = Random(0),
        val randomLineStrategyIntervalMax: Int = 10,
        val splitsPerFile: Int = Int.MAX_VALUE,
    )

    /**
     * Files.walk holds open directory handles, so it is closed by use, and the list is built
     * inside use because a lazy sequence would outlive the stream. The dot check runs on the path
     * relative to inputDirectory, so dot-named files are skipped as well, while an inputDirectory
     * that itself sits under a dot-folder still works. Sorting gives a fixed file order.
     */
    fun selectFilesForSplitting(): Sequence<Path> = Files.walk(inputDirectory).use { paths ->
        paths.asSequence()
            .filter { it.isRegularFile() && it.extension in fileExtensions }
            .filter { path -> inputDirectory.relativize(path).none { it.toString().startsWith(".") } }
            .sorted()
            .toList()
    }.asSequence()
}
