/*
 * Turns a file of JSON split records, one per line, into a lazily produced stream of output
 * strings, one for each line. Each line is decoded into a split resolved against the directory and
 * passed to the collector with the file-count limit. The result is optionally sorted by path,
 * timed, and serialized with the collector's language and the content length limit.
 */
package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.features.common.cli.completion.splitting.SplitJson
import ai.grazie.code.features.common.cli.completion.splitting.toInternalObject
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.absolutePathString
import kotlin.io.use
import kotlin.sequences.SequenceScope
import kotlin.text.Charsets
import kotlin.time.Duration
import kotlin.time.measureTimedValue

internal class ContextCollectorCollectContextsClosure2(
    private val splits: Path,
    private val directory: Path,
    private val collector: ContextCollector,
    private val filesNumberLimit: Int,
    private val sortContext: Boolean,
    private val contentLengthLimit: Int,
) {
    /**
     * Values are produced on demand, so a split is read and collected only when the consumer asks
     * for the next string, and the reader stays open until iteration ends.
     */
    suspend fun SequenceScope<String>.collect() {
        Files.newBufferedReader(splits, Charsets.UTF_8).use { reader ->
            val splitLines = reader.lineSequence()
            splitLines
                .map { Json.decodeFromString(SplitJson.serializer(), it) }
                .map { it.toInternalObject(directory) }
                .map { split ->
                    println("Collecting context for ${split.path.absolutePathString()}")
                    // Only collection and the leak check are caught here; a decoding error in the
                    // earlier steps ends the whole sequence.
                    val contextResult = runCatching {
                        measureTimedValue {
                            val collected = collector.collectSplitContext(split, filesNumberLimit)
                            // Any collected entry with the split's own path throws, and
                            // runCatching turns that into a failed result.
                            collected.onEach { c ->
                                if (c.path == split.path) error("Original file should not leak to context")
                            }
                            // Sorting by path gives a repeatable order across runs.
                            if (sortContext) {
                                collected.sortedBy { it.path }
                            } else {
                                collected
                            }
                        }.let { SplitAndContext(split, it.value, it.duration) }
                    }
                    // A failure is only logged, and the sequence goes on with the next line.
                    contextResult.exceptionOrNull()?.let { e ->
                        System.err.println("Failed to collect context for ${split.path.absolutePathString()}: $e")
                    }
                    // A failed split still yields a record, with an empty context, zero duration
                    // and the final flag set to true.
                    contextResult.getOrElse {
                        SplitAndContext(
                            split,
                            emptyList(),
                            Duration.ZERO,
                            true,
                        )
                    }
                }
                .map { it.toJsonString(directory, collector.language, contentLengthLimit) }
                .let { yieldAll(it) }
        }
    }
}
