package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.CODE_ENGINE_VERSION
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import java.nio.file.Path
import kotlin.io.path.bufferedReader
import kotlin.io.path.bufferedWriter
import kotlin.io.path.createDirectories
import kotlin.io.path.invariantSeparatorsPathString
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Who made a split: the strategy id, the end strategy, the file's language and the engine version. */
@Serializable
data class CodeEngineSplitPayloadJson(
    val type: String,
    val endType: SplittingEndStrategy,
    val language: String,
    val version: String,
)

/** One line of a splits file; [path] is relative to the input directory, with '/' separators. */
@Serializable
data class SplitJson(
    val path: String,
    val prefix: String,
    val middle: String,
    val suffix: String,
    val splitter: CodeEngineSplitPayloadJson,
)

/**
 * The stored path is relative with '/' separators, and resolve accepts '/' on every platform. The
 * result is therefore rooted at whatever directory is passed, not at the one the file was written
 * from.
 */
fun SplitJson.toInternalObject(directory: Path): Split =
    Split(directory.resolve(path), splitter.type, splitter.endType, Split.Parts(prefix, middle, suffix))

/**
 * relativize needs directory and path to be of the same kind, both absolute or both relative, and
 * throws otherwise. Example: directory /data and path /data/src/A.kt give "src/A.kt".
 */
fun Split.toJsonObject(directory: Path, language: Language): SplitJson = SplitJson(
    path = directory.relativize(path).invariantSeparatorsPathString,
    prefix = parts.prefix,
    middle = parts.middle,
    suffix = parts.suffix,
    splitter = CodeEngineSplitPayloadJson(type, endType, language.name, CODE_ENGINE_VERSION),
)

/**
 * Writes one JSON object a line (an existing file is overwritten). Without [language], each
 * split's language is taken from its file name.
 */
fun writeSplits(inputDirectory: Path, outputFile: Path, splits: Sequence<Split>, language: Language? = null) {
    /**
     * Missing folders are created so that opening the writer does not fail; after toAbsolutePath,
     * only a root has no parent.
     */
    outputFile.toAbsolutePath().parent?.createDirectories()
    outputFile.bufferedWriter(Charsets.UTF_8).use { w ->
        for (split in splits) {
            // runBlocking bridges to the suspending lookup, once for each split when no language
            // is given. It blocks the writing thread for each lookup.
            val splitLanguage = language ?: runBlocking { JVMLanguageProvider.language(split.path) }
            w.write(Json.encodeToString(SplitJson.serializer(), split.toJsonObject(inputDirectory, splitLanguage)))
            // JSON escapes line breaks inside strings, so each object stays on one line.
            // readSplits skips blank lines, so the trailing newline reads back cleanly.
            w.write("\n")
        }
    }
}

/** Reads a file that [writeSplits] wrote; paths are resolved against [inputDirectory]. */
fun readSplits(inputDirectory: Path, file: Path): List<Split> =
    file.bufferedReader(Charsets.UTF_8).useLines { lines ->
        lines.filter { it.isNotBlank() }
            .map { Json.decodeFromString(SplitJson.serializer(), it).toInternalObject(inputDirectory) }
            .toList()
    }
