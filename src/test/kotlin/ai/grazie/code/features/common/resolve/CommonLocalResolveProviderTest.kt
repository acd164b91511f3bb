/*
 * Tests local resolution for Kotlin and Java, and the Java symbol collector, on files written to a
 * temp directory. All providers share one CachedSyntaxNodeProvider that maps each language to a
 * parser factory. A resolve call takes a file and a character offset and returns declarations,
 * which the tests compare by their start offsets.
 */
package ai.grazie.code.features.common.resolve

import ai.grazie.code.features.java.JavaParser
import ai.grazie.code.features.java.resolve.JavaLocalResolveProvider
import ai.grazie.code.features.java.resolve.JavaSymbolCollector
import ai.grazie.code.features.kotlin.KotlinParser
import ai.grazie.code.features.kotlin.resolve.KotlinLocalResolveProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals

class CommonLocalResolveProviderTest {
    @TempDir
    lateinit var tmp: Path

    /**
     * Shared by the Kotlin and Java providers in both tests; each language gets a factory that
     * creates its parser.
     */
    private val nodes = CachedSyntaxNodeProvider(
        JVMLanguageProvider, JVMDocumentProvider,
        mapOf(Language.kotlin to { KotlinParser() }, Language.java to { JavaParser() }),
    )

    @Test
    fun `the innermost scope declaring the name wins and sibling scopes stay hidden`() = runBlocking {
        // A top-level `x` is shadowed by f's parameter `x`, g declares a local `y`, and h uses
        // both names without declaring either.
        val text = "val x = 1\nfun f(x: Int) {\n    run { x }\n}\nfun g() {\n    val y = 2\n}\nfun h() {\n    x + y\n}\n"
        val file = tmp.resolve("A.kt").apply { writeText(text) }
        val resolver = KotlinLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, nodes)
        suspend fun resolve(offset: Int) = resolver.resolve(file, offset.toLong()).map { it.offset }

        // The `x` inside f's lambda resolves to f's parameter, not to the top-level `x`.
        assertEquals(listOf(text.indexOf("x: Int")), resolve(text.indexOf("x }")))
        // In h, no closer scope declares `x`, so it resolves to the top-level declaration.
        assertEquals(listOf(text.indexOf("x = 1")), resolve(text.indexOf("x + y")))
        // The `y` of h: g's local is out of reach.
        assertEquals(emptyList(), resolve(text.lastIndexOf("y")))
        // An offset off an identifier resolves nothing.
        assertEquals(emptyList(), resolve(text.indexOf("+ y")))
    }

    @Test
    fun `java symbols are classes and members, not the locals of method bodies`() = runBlocking {
        val text = "import a.B;\nclass A {\n    int f;\n    void m(int p) {\n        int local = p;\n    }\n}\n"
        val file = tmp.resolve("A.java").apply { writeText(text) }
        val symbols = JavaSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, nodes).collectSymbols(file)
        // Symbols come in source order: the class, its field and its method; the import, the
        // parameter `p` and the local `local` are not among them.
        assertEquals(listOf("A" to text.indexOf("A {"), "f" to text.indexOf("f;"), "m" to text.indexOf("m(")), symbols.map { it.name to it.offset })

        val resolver = JavaLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, nodes)
        // `p` in the local's initializer resolves to the parameter declaration in "int p)".
        assertEquals(listOf(text.indexOf("p)")), resolver.resolve(file, text.indexOf("p;").toLong()).map { it.offset })
    }
}
