/*
 * Runs the `context`, `single-context`, `index` and strategy-listing subcommands on small projects
 * in a temp dir and reads their JSON output. contexts writes one split at a caret offset, runs
 * `<language> context` with a strategy and returns, for each output line, its path and content
 * pairs. write creates a file along with its parent directories. The tests cover Python import
 * resolution, HCL directory blocks, repomap-based strategies, the Java package index, and the
 * refusal of a Python index.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.writeSplits
import com.github.ajalt.clikt.core.subcommands
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readLines
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals

class LanguageContextCommandsTest {
    @TempDir
    lateinit var dir: Path

    /**
     * parse, unlike main, lets exceptions reach the test, which the refused Python index check
     * relies on.
     */
    private fun run(vararg args: String) = CodeFeaturesCommand().subcommands(CodeFeatures.commands()).parse(arrayOf(*args))

    /** The contexts (path to content) of each line that `<language> context` writes for one split at [caret] in [file]. */
    private fun contexts(language: String, strategy: String, file: String, caret: Int): List<List<Pair<String, String>>> {
        val text = dir.resolve(file).readText()
        val splits = dir.resolve("splits.jsonl")
        // The split cuts the file at the caret: prefix, empty middle, suffix. take and drop clamp,
        // so a caret past the end gives the whole text as prefix.
        writeSplits(dir, splits, sequenceOf(Split(dir.resolve(file), SplittingStrategy.LineBeginning.id, SplittingEndStrategy.Line,
            Split.Parts(text.take(caret), "", text.drop(caret)))))
        val out = dir.resolve("out/contexts.jsonl")
        run(language, "context", "-i", dir.toString(), "-f", splits.toString(), "-s", strategy, "-o", out.toString())
        // Paths in the output are relative to the project dir, as the expected values show.
        return out.readLines().map { line ->
            Json.parseToJsonElement(line).jsonObject.getValue("contexts").jsonArray
                .map { it.jsonObject.getValue("path").jsonPrimitive.content to it.jsonObject.getValue("content").jsonPrimitive.content }
        }
    }

    private fun write(path: String, text: String) = dir.resolve(path).also { it.parent.createDirectories() }.writeText(text)

    @Test
    fun `python context gives the imported modules, whole or as declarations`() {
        write("pkg/__init__.py", "")
        write("pkg/util.py", "import os\n\n_seed = 1\n\ndef helper(a, b=2) -> int:\n    return a + b\n\nclass Box:\n    def __init__(self, n):\n        self.n = n\n    def _grow(self):\n        pass\n")
        write("pkg/notes.txt", "not python")
        write("app/main.py", "from ..pkg import util\nfrom pkg.util import helper\n\nprint(helper(1))\n")
        // Two imports, `from ..pkg import util` and `from pkg.util import helper`, both lead to
        // pkg/util.py. It is given once, whole, and no other file is given.
        assertEquals(listOf(listOf("pkg/util.py" to dir.resolve("pkg/util.py").readText())),
            contexts("python", "PythonImportedModulesAndPackages", "app/main.py", 60))
        // The declarations strategy keeps helper and Box with bodies replaced by `...`; `import
        // os`, `_seed` and `_grow` are absent.
        assertEquals(listOf(listOf("pkg/util.py" to "def helper(a, b=2) -> int: ...\n\nclass Box:\n    def __init__(self, n): ...")),
            contexts("python", "PythonImportedModulesAndPackagesDeclarations", "app/main.py", 60))
        // a sibling module imported with dots alone, and a module whose name starts with "import"
        write("app/sibling.py", "x = 1\n")
        write("important.py", "thing = 3\n")
        write("app/near.py", "from . import sibling\nfrom important import thing\n\nprint(sibling.x)\n")
        // `from . import sibling` resolves within app/. `from important import thing` must be read
        // as module `important`, not cut at the `import` prefix.
        assertEquals(listOf(listOf("app/sibling.py", "important.py")),
            contexts("python", "PythonImportedModulesAndPackages", "app/near.py", 50).map { it.map { (path) -> path } })
    }

    @Test
    fun `hcl context gives the variable and locals blocks of the other files of the directory`() {
        write("infra/vars.tf", "variable \"region\" {\n  default = \"eu\"\n  validation {\n    condition = true\n  }\n}\n\nresource \"a\" \"b\" {}\n\nlocals {\n  tags = { team = \"x\" }\n}\n")
        write("infra/main.tf", "variable \"own\" {}\nresource \"aws\" \"a\" {\n  region = var.\n}\n")
        write("other/far.tf", "variable \"far\" {}\n")
        // Only the variable and locals blocks of vars.tf are given, the nested validation kept
        // whole and the blocks joined by one newline. The resource block, main.tf itself and
        // other/far.tf are left out.
        assertEquals(listOf(listOf("infra/vars.tf" to "variable \"region\" {\n  default = \"eu\"\n  validation {\n    condition = true\n  }\n}\nlocals {\n  tags = { team = \"x\" }\n}")),
            contexts("hcl", "HclDirectoryVariablesAndLocals", "infra/main.tf", 50))
    }

    @Test
    fun `the repomap-based strategies give the similar places and the resolved declarations of other files, nearest first`() {
        write("lib.py", "def area(w, h):\n    return w * h\n\n\nclass Shape:\n    def scale(self, k):\n        return k\n")
        write("other.py", "from lib import area, Shape\n\ndef f():\n    s = Shape()\n    return area(2, 3)\n")
        write("main.py", "from lib import area, Shape\n\ndef g():\n    s = Shape()\n    x = area(1, 1)\n")
        // Caret 70 lies on main.py's `x = area(1, 1)` line. other.py uses the same names and is
        // the only similar place; lib.py is not.
        assertEquals(listOf("other.py"), contexts("python", "SimilarPlacesByRepomapOnAllReferences", "main.py", 70).single().map { it.first })
        // Both resolved names give their whole definitions from lib.py, in one output line.
        assertEquals(listOf(listOf("lib.py" to "def area(w, h):\n    return w * h", "lib.py" to "class Shape:\n    def scale(self, k):\n        return k")),
            contexts("python", "ResolvedExternalDeclarations", "main.py", 70))
    }

    @Test
    fun `kotlin single-context takes a project relative to the working directory and an absolute file`() {
        write("src/util/Strings.kt", "package util\n\nfun shout(s: String): String = s.uppercase()\n")
        write("src/app/Main.kt", "package app\n\nimport util.shout\n\nfun main() {\n    println(shout(\"x\"))\n}\n")
        val out = dir.resolve("single.jsonl")
        // -i is given relative to the JVM's working directory and -p as an absolute path, yet the
        // written path is still project-relative. -c is the caret offset.
        run("kotlin", "single-context", "-i", Path.of("").toAbsolutePath().relativize(dir).toString(), "-p", dir.resolve("src/app/Main.kt").toString(),
            "-c", "60", "-s", "ResolvedExternalDeclarations", "-o", out.toString())
        val line = Json.parseToJsonElement(out.readText()).jsonObject
        assertEquals("src/app/Main.kt", line.getValue("path").jsonPrimitive.content)
        assertEquals("fun shout(s: String): String = s.uppercase()", line.getValue("contexts").jsonArray.single().jsonObject.getValue("content").jsonPrimitive.content)
    }

    @Test
    fun `the strategy lists name each language's strategies, internal splitting strategies left out`() {
        run("context-collection-strategies", dir.resolve("context.json").toString())
        run("splitting-strategies", dir.resolve("splitting.json").toString())
        val context = Json.parseToJsonElement(dir.resolve("context.json").readText()).jsonObject
        // The list of keys also checks the order in which the hcl strategies are written.
        assertEquals(listOf("SimilarFiles", "RecentFiles", "HclDirectoryVariablesAndLocals", "SimilarPlacesByRepomapOnAllReferences", "ResolvedExternalDeclarations"),
            context.getValue("hcl").jsonObject.keys.toList())
        val splitting = Json.parseToJsonElement(dir.resolve("splitting.json").readText()).jsonObject
        assertEquals(setOf("BLOCK_BEGINNING", "LINE_BEGINNING", "LINE_MIDDLE", "TOKEN_MIDDLE", "FunctionName"), splitting.getValue("python").jsonObject.keys)
        // Only the count is checked for kotlin.
        assertEquals(4, splitting.getValue("kotlin").jsonObject.size)
    }

    @Test
    fun `java index writes the package directories and java context reads them back`() {
        write("src/com/acme/Text.java", "package com.acme;\n\npublic class Text {\n    public static String upper(String s) { return s.toUpperCase(); }\n}\n")
        write("src/com/acme/Main.java", "package com.acme;\n\npublic class Main {\n    void run() {\n    }\n}\n")
        val index = dir.resolve("index.jsonl")
        run("java", "index", "-i", dir.toString(), "-o", index.toString())
        // One JSON line maps each package to its directories, relative to the project.
        assertEquals(listOf("{\"com.acme\":[\"src/com/acme\"]}"), index.readLines())
        val splits = dir.resolve("splits.jsonl")
        writeSplits(dir, splits, sequenceOf(Split(dir.resolve("src/com/acme/Main.java"), SplittingStrategy.LineBeginning.id, SplittingEndStrategy.Line,
            Split.Parts("package com.acme;\n\npublic class Main {\n    void run() {\n        ", "", "\n    }\n}\n"))))
        val out = dir.resolve("out/contexts.jsonl")
        // With the index, the package strategy gives Text.java, the other file of com.acme, but
        // not Main.java, which holds the split.
        run("java", "context", "-i", dir.toString(), "-f", splits.toString(), "-s", "JavaPackageDeclarations", "--index-file", index.toString(), "-o", out.toString())
        val contexts = Json.parseToJsonElement(out.readText()).jsonObject.getValue("contexts").jsonArray
        assertEquals(listOf("src/com/acme/Text.java"), contexts.map { it.jsonObject.getValue("path").jsonPrimitive.content })
    }

    @Test
    fun `python index is refused`() {
        // The exact message is checked.
        val e = assertThrows<IllegalArgumentException> { run("python", "index", "-i", dir.toString(), "-o", dir.resolve("index.jsonl").toString()) }
        assertEquals("Unsupported language in build index command", e.message)
    }
}
