/*
 * Tests JVMPackageIndexBuilder's round trip. buildAndDumpTo reads the package declarations of Java
 * and Kotlin files under a project and writes one JSON line per package, mapping its name to
 * directories relative to the project root. populate reads that index back and fills a cache keyed
 * by package name with those directories resolved against whichever root it is given. Given a null
 * index, it leaves the cache empty.
 */
package ai.grazie.code.features.jvm

import ai.grazie.code.features.jvm.completion.JVMPackageIndexBuilder
import ai.grazie.code.files.model.traverseAllFilesUnder
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.JVMFileSystemProvider
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readLines
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertNull

class JVMPackageIndexBuilderTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Creates parent directories under dir and writes text.
     */
    private fun file(relative: String, text: String) =
        dir.resolve(relative).also { it.parent.createDirectories() }.writeText(text)

    @Test
    fun `the index of Java and Kotlin packages is written by directory and read back against another root`() = runBlocking {
        val project = dir.resolve("project")
        file("project/src/a/A.java", "package com.acme.a;\nclass A {}\n")
        // A comment line before the package declaration still lets B.java count for com.acme.a.
        file("project/src/a/B.java", "// header\npackage com.acme.a;\nclass B {}\n")
        file("project/kt/a/C.kt", "package com.acme.a\n\nclass C\n")
        file("project/kt/b/D.kt", "package com.acme.b\nobject D\n")
        // A file with no package declaration is expected to add no entry.
        file("project/kt/NoPackage.kt", "fun main() {}\n")
        // A markdown file with a package-like line is expected to add no package either.
        file("project/readme.md", "package com.acme.c;\n")
        val index = dir.resolve("index.jsonl")

        // Collects every file under the project root, read-only, as the builder's input.
        val files = traverseAllFilesUnder(setOf(project), JVMFileSystemProvider.ReadOnly)
        JVMPackageIndexBuilder.buildAndDumpTo(files, index, project)

        // One package a line, its directories relative to the root.
        val lines = index.readLines().map { Json.decodeFromString<Map<String, List<String>>>(it) }
        // The comparison uses sets, so neither the line order nor the order of directories within
        // a package is fixed.
        assertEquals(
            setOf(mapOf("com.acme.a" to setOf("src/a", "kt/a")), mapOf("com.acme.b" to setOf("kt/b"))),
            lines.map { line -> line.mapValues { it.value.toSet() } }.toSet(),
        )

        // elsewhere is never created; populate only resolves the stored relative directories
        // against it.
        val moved = dir.resolve("elsewhere")
        val cache: SuspendableCache<String, List<Path>> = Caching.suspendable(100)
        JVMPackageIndexBuilder.populate(cache, moved, index)
        assertEquals(setOf(moved.resolve("src/a"), moved.resolve("kt/a")), cache.get("com.acme.a")!!.toSet())
        assertEquals(listOf(moved.resolve("kt/b")), cache.get("com.acme.b"))

        val untouched: SuspendableCache<String, List<Path>> = Caching.suspendable(100)
        // With no index path, the cache stays empty, so lookups return null.
        JVMPackageIndexBuilder.populate(untouched, project, null)
        assertNull(untouched.get("com.acme.a"))
    }
}
