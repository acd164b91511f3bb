/*
 * Builds a code-completion context strategy for one directory tree on the local JVM file system.
 * It covers Kotlin, Java, Python, JavaScript and TypeScript. A workspace provider limited to the
 * root and the ignore pattern is shared by a symbol index and the returned strategy. Per-language
 * symbol collectors fill that index, which is built synchronously. A fuzzy resolver then combines
 * the index with per-language local resolvers. Everything is handed to the strategy overload in
 * the repomap package, so the call blocks the calling thread until indexing finishes.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.java.JavaReferenceProvider
import ai.grazie.code.features.java.resolve.JavaLocalResolveProvider
import ai.grazie.code.features.java.resolve.JavaSymbolCollector
import ai.grazie.code.features.javascript.JavascriptReferenceProvider
import ai.grazie.code.features.javascript.resolve.JavascriptLocalResolveProvider
import ai.grazie.code.features.javascript.resolve.JavascriptSymbolCollector
import ai.grazie.code.features.kotlin.KotlinReferenceProvider
import ai.grazie.code.features.kotlin.resolve.KotlinLocalResolveProvider
import ai.grazie.code.features.kotlin.resolve.KotlinSymbolCollector
import ai.grazie.code.features.python.PythonReferenceProvider
import ai.grazie.code.features.python.resolve.PythonLocalResolveProvider
import ai.grazie.code.features.python.resolve.PythonSymbolCollector
import ai.grazie.code.features.repomap.completion.context.strategy.legacyDirectoryRepomapStrategy
import ai.grazie.code.features.resolve.FuzzyResolveProvider
import ai.grazie.code.features.resolve.SymbolIndex
import ai.grazie.code.features.typescript.TypescriptReferenceProvider
import ai.grazie.code.features.typescript.resolve.TypescriptLocalResolveProvider
import ai.grazie.code.features.typescript.resolve.TypescriptSymbolCollector
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.insight.jvm.JVMWorkspaceProvider
import ai.grazie.code.insight.model.ComposedReferenceProvider
import java.io.File
import kotlin.time.Duration
import kotlinx.coroutines.runBlocking

/**
 * preScoreLimit defaults to Int.MAX_VALUE, so callers that omit it pass the largest possible Int
 * on. configurations defaults to an empty map. softTimeout has no default and must always be
 * given.
 */
fun legacyDirectoryRepomapStrategy(
    root: File,
    dirsToIgnore: Regex?,
    configurations: Map<String, Any?> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<File> {
    // The same instance goes to both the symbol index and the returned strategy, so both see one
    // root and one set of ignored directories.
    val workspaceProvider = JVMWorkspaceProvider(setOf(root), dirsToIgnore)
    // One composed provider stands in for all five languages. Adding a language means adding its
    // entry here, in the collector list and in the local resolver list below.
    val referenceProvider =
        ComposedReferenceProvider(
            listOf(
                KotlinReferenceProvider(JVMLanguageProvider, JVMDocumentProvider),
                JavaReferenceProvider(JVMLanguageProvider, JVMDocumentProvider),
                PythonReferenceProvider(JVMLanguageProvider, JVMDocumentProvider),
                JavascriptReferenceProvider(JVMLanguageProvider, JVMDocumentProvider),
                TypescriptReferenceProvider(JVMLanguageProvider, JVMDocumentProvider),
            ),
        )

    // These collectors supply the symbols the index stores, one collector per supported language.
    val symbolCollectors =
        listOf(
            KotlinSymbolCollector(JVMLanguageProvider, JVMDocumentProvider),
            JavaSymbolCollector(JVMLanguageProvider, JVMDocumentProvider),
            PythonSymbolCollector(JVMLanguageProvider, JVMDocumentProvider),
            JavascriptSymbolCollector(JVMLanguageProvider, JVMDocumentProvider),
            TypescriptSymbolCollector(JVMLanguageProvider, JVMDocumentProvider),
        )

    // The index reads files through the same Select and Read functions that the returned strategy
    // receives, so indexed content and collected context come from the same file view.
    val symbolIndex =
        SymbolIndex(
            root = root,
            symbolCollectors = symbolCollectors,
            fileSelector = JVMFileSystemProvider.Select,
            fileReader = JVMFileSystemProvider.Read,
            languageProvider = JVMLanguageProvider,
            workspaceProvider = workspaceProvider,
        )

    // The index has to be fully built before the resolve provider can use it
    runBlocking { symbolIndex.build() }

    // Resolution consults the prebuilt index together with language-local resolvers.
    val resolveProvider =
        FuzzyResolveProvider(
            symbolIndex,
            listOf(
                KotlinLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider),
                JavaLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider),
                PythonLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider),
                JavascriptLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider),
                TypescriptLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider),
            ),
            JVMLanguageProvider,
            JVMDocumentProvider,
        )

    // This resolves to the imported overload rather than recursing, because its argument types
    // differ. The arguments are positional, so their order must match that overload's parameters.
    return legacyDirectoryRepomapStrategy(
        JVMFileSystemProvider.Select,
        JVMFileSystemProvider.Read,
        workspaceProvider,
        referenceProvider,
        resolveProvider,
        JVMDocumentProvider,
        preScoreLimit,
        softTimeout,
        configurations,
    )
}
