package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.files.model.Language
import java.nio.file.Path
import kotlin.io.path.bufferedWriter
import kotlin.io.path.createDirectories
import kotlinx.coroutines.runBlocking

/** Collects, with [strategy], the contexts of each split of a splits file. */
class ContextCollector(val language: Language, private val strategy: LegacyContextCollectionStrategy<Path>) {
    /** Writes one JSON line a split to [outputFile] (see [SplitAndContext.toJsonString]). */
    fun collectContexts(
        directory: Path,
        splits: Path,
        outputFile: Path,
        sortContext: Boolean,
        contentLengthLimit: Int,
        filesNumberLimit: Int,
    ) {
        // The path is made absolute so that a bare file name still has a parent to create.
        outputFile.toAbsolutePath().parent?.createDirectories()
        // Lines are written as the sequence produces them, so not all splits are held in memory;
        // an existing file is overwritten.
        outputFile.bufferedWriter(Charsets.UTF_8).use { w ->
            collectContexts(directory, splits, sortContext, contentLengthLimit, filesNumberLimit).forEach {
                w.write(it)
                w.write("\n")
            }
        }
    }

    /** The JSON lines, one a split, made as the sequence is read; the splits file stays open until it is read to the end. */
    fun collectContexts(
        directory: Path,
        splits: Path,
        sortContext: Boolean,
        contentLengthLimit: Int,
        filesNumberLimit: Int,
    ): Sequence<String> {
        val closure = ContextCollectorCollectContextsClosure2(splits, directory, this, filesNumberLimit, sortContext, contentLengthLimit)
        // Nothing runs until the sequence is iterated; each line is computed on demand.
        return sequence { with(closure) { collect() } }
    }

    /** The contexts for the caret at the start of the split's middle. */
    fun collectSplitContext(split: Split, filesLimit: Int): List<CollectedContext<Path>> =
        runBlocking { strategy.collect(split.path, split.parts.prefix.length, filesLimit) }
}
