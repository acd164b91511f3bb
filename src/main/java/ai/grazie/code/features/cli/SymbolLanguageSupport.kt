/*
 * Lists each supported language together with factories for its parser and three analysis
 * components: a symbol collector, an every-reference provider and a local resolve provider.
 * Entries hold lambdas rather than built objects, so each factory call constructs a new component.
 * All three component factories take the same three arguments and pass them unchanged to the
 * chosen language's constructor. Kotlin, Python and Java use parser classes from this project.
 * JavaScript, TypeScript and Go wrap external PSI parsers through asParser.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.go.GoEveryReferenceProvider
import ai.grazie.code.features.go.resolve.GoLocalResolveProvider
import ai.grazie.code.features.go.resolve.GoSymbolCollector
import ai.grazie.code.features.java.JavaEveryReferenceProvider
import ai.grazie.code.features.java.JavaParser
import ai.grazie.code.features.java.resolve.JavaLocalResolveProvider
import ai.grazie.code.features.java.resolve.JavaSymbolCollector
import ai.grazie.code.features.javascript.JavascriptEveryReferenceProvider
import ai.grazie.code.features.javascript.resolve.JavascriptLocalResolveProvider
import ai.grazie.code.features.javascript.resolve.JavascriptSymbolCollector
import ai.grazie.code.features.kotlin.KotlinEveryReferenceProvider
import ai.grazie.code.features.kotlin.KotlinParser
import ai.grazie.code.features.kotlin.resolve.KotlinLocalResolveProvider
import ai.grazie.code.features.kotlin.resolve.KotlinSymbolCollector
import ai.grazie.code.features.python.PythonEveryReferenceProvider
import ai.grazie.code.features.python.PythonParser
import ai.grazie.code.features.python.resolve.PythonLocalResolveProvider
import ai.grazie.code.features.python.resolve.PythonSymbolCollector
import ai.grazie.code.features.typescript.resolve.TypescriptLocalResolveProvider
import ai.grazie.code.features.typescript.resolve.TypescriptSymbolCollector
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.asParser
import fleet.com.goide.GoPsiParser
import fleet.com.intellij.javascript.JsxPsiParser
import fleet.com.intellij.javascript.TxPsiParser

/**
 * Builds a new list on each call, with one entry per language in the order Kotlin, Python, Java,
 * JavaScript, TypeScript, Go. TypeScript has no reference provider class of its own. It reuses
 * JavascriptEveryReferenceProvider and passes Language.typeScript as a fourth argument. The
 * JavaScript entry calls that same class with only three arguments.
 */
fun getSymbolSupportedLanguages() = listOf(
    SymbolNameLanguageSupport(
        Language.kotlin,
        { KotlinParser() },
        { p, d, cpp -> KotlinSymbolCollector(p, d, cpp) },
        { p, d, cpp -> KotlinEveryReferenceProvider(p, d, cpp) },
        { p, d, cpp -> KotlinLocalResolveProvider(p, d, cpp) }
    ),
    SymbolNameLanguageSupport(
        Language.python,
        { PythonParser() },
        { p, d, cpp -> PythonSymbolCollector(p, d, cpp) },
        { p, d, cpp -> PythonEveryReferenceProvider(p, d, cpp) },
        { p, d, cpp -> PythonLocalResolveProvider(p, d, cpp) }
    ),
    SymbolNameLanguageSupport(
        Language.java,
        { JavaParser() },
        { p, d, cpp -> JavaSymbolCollector(p, d, cpp) },
        { p, d, cpp -> JavaEveryReferenceProvider(p, d, cpp) },
        { p, d, cpp -> JavaLocalResolveProvider(p, d, cpp) }
    ),
    SymbolNameLanguageSupport(
        Language.javaScript,
        { JsxPsiParser().asParser() },
        { p, d, cpp -> JavascriptSymbolCollector(p, d, cpp) },
        { p, d, cpp -> JavascriptEveryReferenceProvider(p, d, cpp) },
        { p, d, cpp -> JavascriptLocalResolveProvider(p, d, cpp) },
    ),
    SymbolNameLanguageSupport(
        Language.typeScript,
        { TxPsiParser().asParser() },
        { p, d, cpp -> TypescriptSymbolCollector(p, d, cpp) },
        { p, d, cpp -> JavascriptEveryReferenceProvider(p, d, cpp, Language.typeScript) },
        { p, d, cpp -> TypescriptLocalResolveProvider(p, d, cpp) }
    ),
    SymbolNameLanguageSupport(
        Language.go,
        { GoPsiParser().asParser() },
        { p, d, cpp -> GoSymbolCollector(p, d, cpp) },
        { p, d, cpp -> GoEveryReferenceProvider(p, d, cpp) },
        { p, d, cpp -> GoLocalResolveProvider(p, d, cpp) }
    ),
)
