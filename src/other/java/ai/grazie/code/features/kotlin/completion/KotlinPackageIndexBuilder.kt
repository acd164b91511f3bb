/*
 * Builds an index from Kotlin package names to the directories under the root, relative to it,
 * that hold files declaring them, and saves it as JSON lines. buildAndDumpTo runs build, which
 * scans every .kt file and inverts the file-to-package map, then dump writes it; populate reads
 * such a file back into a cache, resolving paths against a root.
 */
package ai.grazie.code.features.kotlin.completion

import ai.grazie.code.features.common.completion.context.path.traverseAllProjectFilesFrom
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.utils.cache.SuspendableCache
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.toList
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class KotlinPackageIndexBuilder(private val root: File) {
    private val packageProvider: RegexKotlinPackageProvider<File, File> = RegexKotlinPackageProvider(JVMDocumentProvider)

    companion object {
        // A null indexPath leaves the cache untouched; each line is decoded as a map from package
        // name to relative paths, and each entry is put separately.
        internal fun SuspendableCache<String, List<File>>.populate(
            root: File,
            indexPath: File?,
        ) {
            indexPath?.forEachLine {
                Json.decodeFromString<Map<String, List<String>>>(it).forEach { (packageName, files) ->
                    runBlocking {
                        this@populate.put(packageName, files.map { root.resolve(it) })
                    }
                }
            }
        }
    }

    private suspend fun build(): Map<String, Set<String>> {
        println("Start building forward index")

        val index = traverseAllProjectFilesFrom(
            listOf(root),
            JVMFileSystemProvider.Select,
            JVMWorkspaceProvider(setOf(root)),
        )
            .filter { it.extension == "kt" }
            .toList()
            .associateWith { packageProvider.getPackageName(it) }

        println("Forward index is built, size = ${index.size}")

        println("Start building inverted index")

        val invertedIndex: MutableMap<String, MutableSet<String>> = mutableMapOf()
        // Files with a null package name are skipped, and the set keeps one path per directory:
        // root/src/a/B.kt and root/src/a/C.kt, both in package a, give a -> {src/a}.
        for ((file, packageName) in index) {
            if (packageName != null) {
                invertedIndex.getOrPut(packageName) { mutableSetOf() }.add(file.parentFile.toRelativeString(root))
            }
        }

        println("Inverted index is built, size = ${invertedIndex.size}")

        return invertedIndex
    }

    /**
     * Creates or overwrites outputPath and writes each entry as its own JSON line, the format
     * populate reads.
     */
    private fun dump(index: Map<String, Set<String>>, outputPath: File) {
        outputPath.bufferedWriter().use { writer ->
            for (entry in index.entries) {
                writer.appendLine(Json.encodeToString(entry))
            }
        }
    }

    fun buildAndDumpTo(outputPath: File) {
        // Blocks the calling thread until the scan and the write both finish.
        runBlocking {
            val index = build()
            dump(index, outputPath)
        }
    }
}
