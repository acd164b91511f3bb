/*
 * Builds a repository map over every syntactic reference in the snapshot's files, for the
 * languages returned by getSymbolSupportedLanguages. buildSymbolIndex creates one
 * CachedSyntaxNodeProvider and indexes the files with it. buildRepoMapOnAllReferences reuses that
 * same provider for its per-language reference and local-resolve providers.
 */
package ai.jetbrains.code.features.repomap.cli.references

import ai.grazie.code.features.cli.getSymbolSupportedLanguages
import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.features.resolve.MutableSymbolIndex
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.insight.model.ComposedReferenceProvider
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.useNodeStartOffsetAsReference
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.WorkspaceSnapshot
import ai.solromex.rag.base.files.JVMFileSystemProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.asFlow

/**
 * A RepoMap of the snapshot's files in the symbol-index languages (Kotlin, Python, Java, JavaScript, TypeScript,
 * Go): each reference is resolved locally, else by name through a symbol index of the snapshot.
 */
suspend fun buildRepoMapOnAllReferences(snapshot: WorkspaceSnapshot, cs: CoroutineScope): RepoMap<Path, SyntaxNode> {
    val languages = getSymbolSupportedLanguages()
    // The index is fully built here, before the resolve provider uses it as its definitions
    // source.
    val (symbolIndex, syntaxNodeProvider) = buildSymbolIndex(snapshot)
    // Each language contributes a local resolver built on the shared syntax-node provider, and the
    // symbol index serves as the definitions source.
    val resolveProvider = useNodeStartOffsetAsReference(
        DummyResolveProvider(
            definitionsProvider = symbolIndex,
            localResolveProviders = languages.map { it.localResolveProviderFactory(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider) },
            languageProvider = JVMLanguageProvider,
            documentProvider = JVMDocumentProvider,
        ),
    )
    // Combines each language's every-reference provider, all built on the same syntax-node
    // provider.
    val referenceProvider = ComposedReferenceProvider(
        languages.map { it.everyReferenceProviderFactory(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider) },
    )
    // Reference offsets are each node's startOffset converted to Int.
    return RepoMap(
        root = snapshot.root,
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        documentProvider = JVMDocumentProvider,
        referenceProvider = referenceProvider,
        resolveProvider = resolveProvider,
        referenceOffset = { it.startOffset.toInt() },
    ).apply { build(snapshot.files, cs) }
}

/** A symbol index of the snapshot's files in the symbol-index languages, and the syntax-node provider that parsed them. */
internal suspend fun buildSymbolIndex(snapshot: WorkspaceSnapshot): Pair<MutableSymbolIndex<Path>, SyntaxNodeProvider<Path>> {
    val languages = getSymbolSupportedLanguages()
    // Parsers are registered per language, keyed by the language value that each supported
    // language declares.
    val syntaxNodeProvider = CachedSyntaxNodeProvider(
        languageProvider = JVMLanguageProvider,
        documentProvider = JVMDocumentProvider,
        parserFactories = languages.associate { it.language to it.parserFactory },
    )
    val symbolIndex = MutableSymbolIndex(
        symbolCollectors = languages.map { it.symbolCollectorFactory(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider) },
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        languageProvider = JVMLanguageProvider,
        workspaceProvider = snapshot.workspaceProvider,
    )
    // Indexes every file of the snapshot; the build is awaited, so the returned index is complete.
    symbolIndex.build(snapshot.files.asFlow())
    // The provider is returned too, so callers can parse with the same cached instance.
    return symbolIndex to syntaxNodeProvider
}
