/*
 * Turns a file's whole text into splits by first computing every candidate cut point. Those cuts
 * are then filtered and ordered by the configuration, and each is converted into a Split tied to
 * the file.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import java.nio.file.Path
import kotlin.io.path.readText
import kotlinx.coroutines.runBlocking
import org.jetbrains.annotations.VisibleForTesting

interface TextSplitter: Splitter {
    override fun splitFile(file: Path, configuration: SplittingConfiguration.File): List<Split> {
        println("Splitting $file")
        val text = runBlocking { file.readText() }
        return createAllCuts(text, configuration)
            .selectCutsAndSort(configuration)
            .map { it.toSplit(file, text) }
    }

    /**
     * Must return all candidate cuts for the text; splitFile selects and sorts them afterwards.
     */
    @VisibleForTesting
    fun createAllCuts(text: String, configuration: SplittingConfiguration.File): List<CutPoint>
}
