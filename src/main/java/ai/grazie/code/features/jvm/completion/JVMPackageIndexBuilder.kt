package ai.grazie.code.features.java.completion

import ai.grazie.code.features.common.completion.context.path.traverseAllProjectFilesFrom
import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.utils.cache.SuspendableCache
import java.io.File
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class JavaPackageIndexBuilder(private val root: File) {
    companion object {
        // Each line of the index is a JSON map from package name to directories relative to root.
        internal fun SuspendableCache<String, List<File>>.populate(
            root: File,
            indexPath: File?,
        ) {
            // A null indexPath leaves the cache untouched. Each line is decoded on its own, so one
            // line may carry one or more packages.
            indexPath?.forEachLine { line ->
                Json.decodeFromString<Map<String, List<String>>>(line).forEach { (key, value) ->
                    runBlocking {
                        // Stored paths are relative, so they are resolved against the root passed
                        // in, not the one used when building.
                        put(key, value.map { root.resolve(it) })
                    }
                }
            }
        }
    }

    private val packageProvider = RegexJavaPackageProvider(provider = JVMDocumentProvider)

    private suspend fun build(): Map<String, Set<String>> {
        println("Start building forward index")

        val forwardIndex = traverseAllProjectFilesFrom(
            path = listOf(root),
            selector = JVMFileSystemProvider.Select,
            workspaceProvider = JVMWorkspaceProvider(setOf(root))
        )
            .filter { JVMLanguageProvider.language(it) == Language.java }
            .toList()
            .associateWith {
                // This can be null for a file with no package found. Such files are skipped when
                // inverting.
                val packageName = packageProvider.getPackageName(it)
                packageName
            }

        println("Forward index is built, size = ${forwardIndex.size}")
        println("Start building inverted index")

        val invertedIndex = mutableMapOf<String, MutableSet<String>>()

        // The set removes duplicate directories. For example, a/Foo.java and a/Bar.java, both in
        // package p, give {"p": ["a"]}. A package spread over several directories lists all of
        // them.
        for ((file, packageName) in forwardIndex) {
            if (packageName == null) continue

            invertedIndex
                .getOrPut(packageName, ::mutableSetOf)
                .add(file.parentFile.toRelativeString(root))
        }

        println("Inverted index is built, size = ${invertedIndex.size}")

        return invertedIndex
    }

    private fun dump(index: Map<String, Set<String>>, outputPath: File) {
        outputPath.bufferedWriter().use {
            for (entry in index) {
                // Encoding a Map.Entry writes a one-key JSON object per line, which is the format
                // populate reads back.
                it.append(Json.encodeToString(entry))
                it.append('\n')
            }
        }
    }

    fun buildAndDumpTo(outputPath: File) {
        runBlocking {
            val index = build()
            dump(index, outputPath)
        }
    }
}
