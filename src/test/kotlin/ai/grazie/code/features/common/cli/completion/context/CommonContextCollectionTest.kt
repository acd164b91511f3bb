/*
 * Tests the context collection strategies from commonContextCollectionStrategies on a small Kotlin
 * project. collect cuts "TOTAL" out of Main.kt as a single split, checks that the splits file
 * reads back equal, and picks one strategy by name. It then runs ContextCollector over the splits
 * and decodes one SplitAndContextJson from each output line. project builds the fixture: two
 * candidate Kotlin files, one file under build/ (matching the regex handed to the strategies), one
 * under gen/ (listed in .gitignore), and a Python file in another language.
 */
package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.features.common.StarCoderLoader
import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.readSplits
import ai.grazie.code.features.common.cli.completion.splitting.writeSplits
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readLines
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@Suppress("DEPRECATION")
class CommonContextCollectionTest {
    @TempDir
    lateinit var root: Path

    /**
     * Creates the parent directories, writes text and returns the path under root.
     */
    private fun file(relative: String, text: String): Path =
        root.resolve(relative).also { it.parent.createDirectories(); it.writeText(text) }

    private fun collect(strategyName: String, editorActivityDir: Path?, contentLengthLimit: Int): List<SplitAndContextJson> {
        val main = root.resolve("src/app/Main.kt")
        val text = main.readText()
        // The caret sits at the start of "TOTAL", and the split takes the 5 characters of "TOTAL"
        // as the middle, with everything after it as the suffix.
        val caret = text.indexOf("TOTAL")
        val split = Split(main, SplittingStrategy.LineBeginning.id, SplittingEndStrategy.Line, Split.Parts(text.take(caret), "TOTAL", text.drop(caret + 5)))
        val splits = root.resolve("out/splits.jsonl")
        writeSplits(root, splits, sequenceOf(split), Language.kotlin)
        // Checks that the split survives a write and read of the JSONL file before any context is
        // collected from it.
        assertEquals(listOf(split), readSplits(root, splits))

        val encoder = runBlocking { StarCoderTextEncoder.load(StarCoderLoader) }
        // The strategies share the project root, the "build" regex, the optional editor activity
        // directory and the encoder; exactly one of them must carry the requested name.
        val strategy = commonContextCollectionStrategies(LanguageSet.Completion.Jet.kotlin, Regex("build"), root, editorActivityDir, emptyMap(), encoder)
            .single { it.name == strategyName }
        val output = root.resolve("out/contexts.jsonl")
        ContextCollector(Language.kotlin, strategy).collectContexts(root, splits, output, false, contentLengthLimit, 10)
        // The output has one JSON line per split, so these single-split tests each decode one
        // line.
        return output.readLines().map { Json.decodeFromString(SplitAndContextJson.serializer(), it) }
    }

    private fun project() {
        file("src/app/Main.kt", "package app\n\nfun invoiceTotal(invoice: Invoice) = invoice.lines.sumOf { it.price * it.quantity }\nval x = TOTAL\n")
        file("src/app/Invoice.kt", "package app\n\nclass Invoice(val lines: List<InvoiceLine>)\nclass InvoiceLine(val price: Int, val quantity: Int)\n")
        file("src/util/Strings.kt", "package util\n\nobject Strings { const val EMPTY = \"\" }\n")
        file("src/app/script.py", "invoice = Invoice(lines)\n")
        file("build/Generated.kt", "class Invoice(val lines: List<InvoiceLine>)\n")
        file("gen/Copy.kt", "class InvoiceLine(val price: Int, val quantity: Int)\n")
        file(".gitignore", "gen/\n")
    }

    @Test
    fun `similar files of the language come first by token overlap, ignored and other-language files never`() {
        project()
        val line = collect("SimilarFiles", null, -1).single()
        assertEquals("src/app/Main.kt", line.path)
        assertEquals("TOTAL", line.middle)
        assertEquals(false, line.failed)
        // Invoice.kt, which shares the Invoice names with Main.kt, ranks before Strings.kt, while
        // build/Generated.kt, gen/Copy.kt and script.py are all left out despite similar tokens.
        assertEquals(listOf("src/app/Invoice.kt", "src/util/Strings.kt"), line.contexts.map { it.path })
        // A context carries the whole file text when the length limit is -1.
        assertEquals(root.resolve("src/app/Invoice.kt").readText(), line.contexts.first().content)
    }

    @Test
    fun `recent files keep the editor activity order and the content limit cuts their sum below it`() {
        project()
        val activity = root.resolve("activity").createDirectories()
        activity.resolve("1.txt").writeText("src/util/Strings.kt\nsrc/app/Main.kt\nmissing/Gone.kt\n")
        activity.resolve("2.txt").writeText("src/app/Invoice.kt\nsrc/util/Strings.kt\n")
        val strings = root.resolve("src/util/Strings.kt").readText()
        // The limit is Strings.kt's length plus 11: Strings.kt fits whole, Invoice.kt is cut to
        // its first 10 characters "package ap", and the sum ends one below the limit.
        val line = collect("RecentFiles", activity, strings.length + 11).single()
        assertEquals(listOf("src/util/Strings.kt", "src/app/Invoice.kt"), line.contexts.map { it.path })
        assertEquals(listOf(strings, "package ap"), line.contexts.map { it.content })
    }

    @Test
    fun `recent files without an editor activity directory mark the split failed`() {
        project()
        // Without an activity directory, the split is still written as a line, flagged failed and
        // given no contexts.
        val line = collect("RecentFiles", null, -1).single()
        assertEquals(true, line.failed)
        assertEquals(emptyList(), line.contexts)
    }
}
