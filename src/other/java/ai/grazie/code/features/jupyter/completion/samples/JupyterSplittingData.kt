/*
 * Turns Jupyter notebook splits into JSON Lines. Each split becomes one JSON object holding its
 * path relative to an input root, its prefix, middle and suffix cells, and splitter metadata with
 * the language and engine version. writeSplits streams a sequence of splits into a UTF-8 file and
 * works out the language for each split when none is given.
 */
package ai.grazie.code.features.jupyter.completion.samples

import ai.grazie.code.CODE_ENGINE_VERSION
import ai.grazie.code.features.common.cli.completion.splitting.CodeEngineSplitPayloadJson
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language

import java.nio.file.Path

import kotlin.io.path.invariantSeparatorsPathString
import kotlin.io.use

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

fun JupyterSplit.toJsonString(root: Path, language: Language): String {
    val j = toJsonObject(root, language)
    // A new Json instance is built with the given builder action on every call.
    return Json(builderAction = JupyterSplittingDataToJsonStringInlinedToJsonStringBasicClosure)
        .encodeToString(JupyterSplitJson.serializer(), j)
}

private fun JupyterSplit.toJsonObject(root: Path, language: Language): JupyterSplitJson {
    // The root and the split path must both be absolute or both relative, or relativize throws.
    // For example, root /data and path /data/nb/a.ipynb give nb/a.ipynb.
    val relPath = root.relativize(this.path)
    return JupyterSplitJson(
        path = relPath.invariantSeparatorsPathString,
        prefix = this.parts.prefixCells,
        middle = this.parts.middleCells,
        suffix = this.parts.suffixCells,
        splitter = CodeEngineSplitPayloadJson(
            type = this.type,
            endType = this.endType,
            language = language.name,
            version = CODE_ENGINE_VERSION
        )
    )
}

fun writeSplits(
    inputDirectory: Path,
    outputFile: Path,
    splits: Sequence<JupyterSplit>,
    language: Language? = null
) {
    val f = outputFile.toFile()
    // Missing parent directories are created. A bare file name has no parent, so this step is
    // skipped.
    f.parentFile?.mkdirs()
    f.bufferedWriter(Charsets.UTF_8).use { w ->
        for (split in splits) {
            // If no language is passed, it is looked up for each split by blocking on the
            // suspending provider. A given language is used for every split.
            val nonNullLanguage = language ?: runBlocking { JVMLanguageProvider.language(split.path) }
            w.write(split.toJsonString(inputDirectory, nonNullLanguage))
            // The newline ends each record. An empty sequence still creates or truncates the file,
            // leaving it empty.
            w.write("\n")
        }
    }
}
