/*
 * Tests two legacy JVM context strategies on small Java and Kotlin projects written under a temp
 * root. Each strategy gets the root, a shared syntax node provider, numeric limits, a cache and a
 * soft timeout; contexts() runs collect at a caret and reduces each result to its root-relative
 * path, origin and content. The expected contexts are declarations from the caret file's package
 * and from its imported classes, with method bodies collapsed to "{ ... }" and tagged "package" or
 * "imports". The Kotlin strategy adds a whole file tagged "iou".
 */
package ai.grazie.code.features.jvm

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.java.JavaParser
import ai.grazie.code.features.java.cli.completion.context.legacyJavaPackageAndImportedDeclarationsStrategy
import ai.grazie.code.features.kotlin.KotlinParser
import ai.grazie.code.features.kotlin.cli.completion.context.legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.utils.cache.Caching
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.seconds

class JVMContextStrategiesTest {
    @TempDir
    lateinit var root: Path

    /**
     * Maps each language to a parser factory; the same provider serves both strategies.
     */
    private val syntaxNodeProvider = CachedSyntaxNodeProvider(
        JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.java to { JavaParser() }, Language.kotlin to { KotlinParser() }),
    )

    /**
     * trimIndent lets the fixtures be indented inside raw strings, and the added newline makes
     * every file end with exactly one.
     */
    private fun file(relative: String, text: String): Path =
        root.resolve(relative).also { it.parent.createDirectories(); it.writeText(text.trimIndent() + "\n") }

    @Test
    fun `a Java caret gets the declarations of its package and of the classes it imports`() = runBlocking {
        val app = file("src/com/acme/app/App.java", """
            package com.acme.app;

            import com.acme.util.Strings;

            public class App {
                String run(String s) {
                    return Strings.shout(s) + Helper.tag();
                }
            }
        """)
        file("src/com/acme/app/Helper.java", """
            package com.acme.app;

            class Helper {
                static String tag() { return "!"; }
            }
        """)
        file("src/com/acme/util/Strings.java", """
            package com.acme.util;

            public class Strings {
                public static String shout(String s) {
                    return s.toUpperCase();
                }
            }
        """)
        // Unused sits in the imported package but is not imported, and Generated is in App's
        // package but under build/; neither is expected among the contexts.
        file("src/com/acme/util/Unused.java", "package com.acme.util;\nclass Unused {}")
        file("build/com/acme/app/Generated.java", "package com.acme.app;\nclass Generated {}")

        val strategy = legacyJavaPackageAndImportedDeclarationsStrategy(
            root, syntaxNodeProvider, 50, 10.seconds, Caching.suspendable(100), softTimeout = 30.seconds,
        )
        assertEquals(
            listOf(
                Triple("src/com/acme/app/Helper.java", "package", "class Helper {\n    static String tag() { ... }\n}"),
                Triple("src/com/acme/util/Strings.java", "imports", "public class Strings {\n    public static String shout(String s) { ... }\n}"),
            ),
            contexts(strategy, app, caretBefore = "return"),
        )
    }

    @Test
    fun `a Kotlin caret gets package and imported declarations, then the nearby file sharing the most identifiers`() = runBlocking {
        val app = file("src/com/acme/app/App.kt", """
            package com.acme.app

            import com.acme.util.Strings

            fun run(s: String) = Strings.shout(s) + tag()
        """)
        // Helper.kt defines tag() at top level, and its body is collapsed in the expected context.
        file("src/com/acme/app/Helper.kt", "package com.acme.app\n\nfun tag(): String {\n    return \"!\"\n}")
        file("src/com/acme/util/Strings.kt", "package com.acme.util\n\nobject Strings {\n    fun shout(s: String): String { return s.uppercase() }\n}")
        file("src/com/acme/util/Unused.kt", "package com.acme.util\n\nclass Unused")
        // Words.kt is in another package and is not imported, but it shares the identifiers `run`
        // and `shout` with App.kt.
        file("src/com/acme/other/Words.kt", "package com.acme.other\n\nval words = listOf(\"run\", \"shout\")")

        val strategy = legacyKotlinIouFileAndPackageAndImportedDeclarationsStrategy(
            root, syntaxNodeProvider, 50, 10.seconds, Caching.suspendable(100), softTimeout = 30.seconds,
        )
        assertEquals(
            listOf(
                Triple("src/com/acme/app/Helper.kt", "package", "fun tag(): String { ... }"),
                Triple("src/com/acme/util/Strings.kt", "imports", "object Strings {\n    fun shout(s: String): String { ... }\n}"),
                // Of the three files sharing most identifiers, the first two are given already.
                Triple("src/com/acme/other/Words.kt", "iou", "package com.acme.other\n\nval words = listOf(\"run\", \"shout\")\n"),
            ),
            contexts(strategy, app, caretBefore = "tag()"),
        )
    }

    /** Path, origin and content of each context for a caret right before [caretBefore]. */
    private suspend fun contexts(strategy: LegacyContextCollectionStrategy<Path>, file: Path, caretBefore: String) =
        strategy.collect(file, file.readText().indexOf(caretBefore), 10)
            .map { Triple(root.relativize(it.path).toString(), it.origin, it.content) }
}
