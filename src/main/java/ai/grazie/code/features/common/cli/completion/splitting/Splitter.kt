package ai.grazie.code.features.common.cli.completion.splitting

import java.nio.file.Path

interface Splitter {
    /**
     * Creates splits from the file.
     * @param file path of the file to split
     * @param configuration file configuration
     */
    fun splitFile(file: Path, configuration: SplittingConfiguration.File): List<Split>

    /**
     * Files are split lazily, as the returned sequence is consumed, not when this is called.
     */
    fun splitDirectory(configuration: SplittingConfiguration): Sequence<Split> {
        println(
            """
                Splitting with the following configuration:
                $configuration
            """.trimIndent()
        )
        // A file that throws while splitting is reported on stderr and contributes no splits, so
        // one bad file never stops the whole directory run.
        return configuration
            .selectFilesForSplitting()
            .flatMap { file ->
                val result = runCatching { splitFile(file, configuration.fileConfiguration) }
                result.exceptionOrNull()?.run { System.err.println("Failed to split file $file: $this") }
                result.getOrElse { emptyList() } // suppress exceptions
            }
    }
}
