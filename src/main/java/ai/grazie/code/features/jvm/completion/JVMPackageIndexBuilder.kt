package ai.grazie.code.features.jvm.completion

import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.utils.cache.SuspendableCache
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference
import kotlin.io.path.bufferedWriter
import kotlin.io.path.invariantSeparatorsPathString
import kotlin.io.path.useLines
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** The package index of Java and Kotlin sources: package name to the directories holding its files. */
object JVMPackageIndexBuilder {
    /**
     * One provider per language; both read file text through JVMDocumentProvider.
     */
    val javaPackageProvider = RegexJavaPackageProvider(JVMDocumentProvider)
    val kotlinPackageProvider = RegexKotlinPackageProvider(JVMDocumentProvider)

    // Each line of the index is a JSON map from package name to directories relative to root.
    suspend fun populate(
        cache: SuspendableCache<String, List<Path>>,
        root: Path,
        out: Path?,
    ) {
        // A null path leaves the cache untouched. Each line is decoded on its own, so one
        // line may carry one or more packages.
        out?.useLines { lines -> lines.toList() }?.forEach { line ->
            if (line.isBlank()) return@forEach
            // A line that is not valid JSON throws and stops populating; packages from earlier
            // lines are already in the cache.
            Json.decodeFromString<Map<String, List<String>>>(line).forEach { (key, value) ->
                // Stored paths are relative, so they are resolved against the root passed
                // in, not the one used when building.
                cache.put(key, value.map { root.resolve(it) })
            }
        }
    }

    /**
     * First each Java or Kotlin file is mapped to its package name, then that map is inverted to
     * package name to directories relative to root.
     */
    private suspend fun build(files: Flow<Path>, root: Path): Map<String, Set<String>> {
        println("Start building forward index")

        // The fold collector gets this reference, and it is read back as the forward index once
        // collect returns; the !! below throws if the collector left it null.
        val accumulator = AtomicReference<MutableMap<Path, String>?>(mutableMapOf())
        // The filtered files are gathered with toList first, so every path is known before the
        // forward index is built.
        JVMPackageIndexBuilderBuildForwardIndexClosure1x1()
            .invoke(JVMPackageIndexBuilderBuildInlinedFilterClosure(files).toList())
            .collect(JVMPackageIndexBuilderBuildLambdaInlinedFoldClosure0x1(accumulator))
        // Files with no package found emit no pair, so they are not in the forward index.
        val forwardIndex: Map<Path, String> = accumulator.get()!!

        println("Forward index is built, size = ${forwardIndex.size}")
        println("Start building inverted index")

        val invertedIndex = mutableMapOf<String, MutableSet<String>>()

        // The set removes duplicate directories. For example, a/Foo.java and a/Bar.java, both in
        // package p, give {"p": ["a"]}. A package spread over several directories lists all of
        // them.
        for ((file, packageName) in forwardIndex) {
            // Both sides are made absolute and normalized, since relativize needs two paths of the
            // same kind; a relative or `..`-holding path still relativizes against root.
            val dir = file.toAbsolutePath().normalize().parent
            // Forward slashes on every OS, e.g. a\b becomes a/b, so the index reads the same
            // wherever it was built.
            invertedIndex
                .getOrPut(packageName, ::mutableSetOf)
                .add(root.toAbsolutePath().normalize().relativize(dir).invariantSeparatorsPathString)
        }

        println("Inverted index is built, size = ${invertedIndex.size}")

        return invertedIndex
    }

    private fun dump(index: Map<String, Set<String>>, outputPath: Path) {
        outputPath.bufferedWriter().use {
            for (entry in index) {
                // One one-key JSON object per line, which is the format populate reads back.
                it.append(Json.encodeToString(mapOf(entry.key to entry.value)))
                it.append('\n')
            }
        }
    }

    suspend fun buildAndDumpTo(files: Flow<Path>, outputFile: Path, root: Path) {
        // The build completes before the output file is opened, so a failing build leaves an
        // existing file untouched, as opening truncates it.
        val index = build(files, root)
        dump(index, outputFile)
    }
}
