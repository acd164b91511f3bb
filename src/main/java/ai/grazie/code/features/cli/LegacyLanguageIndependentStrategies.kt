/*
 * Builds two language-independent legacy strategies over the project under a root. One takes
 * places similar to the caret from a RepoMap, and the other takes the declarations that nearby
 * references resolve to. Each keeps its costly structure in a BuiltOnce, which makes it at the
 * first get and reuses it after that. Each strategy is wrapped in BuiltFirst, so that structure is
 * made before the timed collection starts. A path collector emits paths that carry an OffsetKey,
 * and a SnippetExtractor turns the text at that offset into one context.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.OffsetKey
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyPathStrategy
import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.features.resolve.MutableSymbolIndex
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.insight.model.ComposedReferenceProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.code.insight.psi.useNodeStartOffsetAsReference
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.solromex.rag.base.files.JVMFileSystemProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.nio.file.Path
import kotlin.math.abs
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** [linesBefore] and [linesAfter] the line of each similar place make its context; at most [placesLimit] places. */
data class SimilarPlacesByRepomapOnAllReferencesStrategyConfiguration(
    val placesLimit: Int = 10,
    val linesBefore: Int = 2,
    val linesAfter: Int = 6,
    val currentFileLengthLimit: Int = 65_536,
)

/**
 * The RepoMap on all references of the project under [root] (paths matching [pathsToIgnore] left out) is built
 * at the first collection and kept; the places of other files most similar to the caret give the contexts.
 */
fun legacySimilarPlacesByRepomapOnAllReferencesStrategy(
    root: Path,
    pathsToIgnore: Regex,
    configurations: Map<String, Any?>,
    timeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    val name = "SimilarPlacesByRepomapOnAllReferences"
    /**
     * An entry of another type, or no entry, gives the default configuration.
     */
    val configuration = configurations[name] as? SimilarPlacesByRepomapOnAllReferencesStrategyConfiguration
        ?: SimilarPlacesByRepomapOnAllReferencesStrategyConfiguration()
    /**
     * The workspace snapshot is wrapped in lazy and handed to the closure, which BuiltOnce runs
     * only at its first get.
     */
    val repoMap = BuiltOnce(
        LegacySimilarPlacesByRepomapOnAllReferencesStrategyLegacySimilarPlacesByRepomapOnAllReferencesStrategyRepoMapOnAllReferencesClosure2x1(
            lazy { buildWorkspaceSnapshot(root, pathsToIgnore) },
        ),
    )
    val pathCollector = object : PathCollector<Path> {
        override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
            // Each similar place becomes a context path named after the strategy, and its offset
            // is kept under OffsetKey for the extractor.
            repoMap.get().findSimilarPlaces(origin, offset, configuration.placesLimit).forEach {
                emit(ContextPath(it.path, name).apply { put(OffsetKey, it.offset) })
            }
        }
    }
    val extractor = SnippetExtractor(ContextType("similar-place", "SimilarPlace")) { text, offset ->
        val lines = text.lines()
        // The caret's line index is the count of line breaks before the offset: in "a\nb\nc"
        // offset 3 sees one break, so the line index is 1.
        val line = text.take(offset).count { it == '\n' }
        lines.subList((line - configuration.linesBefore).coerceAtLeast(0), (line + configuration.linesAfter + 1).coerceAtMost(lines.size))
            .joinToString("\n")
    }
    /**
     * BuiltFirst makes the repo map before each collection reaches the delegate; only the first
     * call actually builds it.
     */
    return BuiltFirst(repoMap, strategy(name, "Places of other files that use most of what the code around the caret uses, by RepoMap on all references",
        pathCollector, extractor, root, configuration.currentFileLengthLimit, timeout))
}

/** References within [window] characters of the caret are resolved; a declaration context has at most [maxLines] lines. */
data class ResolvedExternalDeclarationsStrategyConfiguration(
    val window: Int = 1000,
    val maxLines: Int = 20,
    val currentFileLengthLimit: Int = 65_536,
)

/**
 * The references around the caret, nearest first, resolved (locally, else by name through a symbol index of the
 * project under [root], built at the first collection) to definitions in other files; the declaration at each
 * definition (its line and the more indented lines after it) is a context.
 */
fun legacyResolvedExternalDeclarationsStrategy(
    root: Path,
    pathsToIgnore: Regex,
    configurations: Map<String, Any?>,
    timeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    val name = "ResolvedExternalDeclarations"
    val configuration = configurations[name] as? ResolvedExternalDeclarationsStrategyConfiguration
        ?: ResolvedExternalDeclarationsStrategyConfiguration()
    /**
     * The scope that BuiltOnce passes is ignored, since symbolResolution is itself a suspend
     * function.
     */
    val resolution = BuiltOnce { _ -> symbolResolution(root, pathsToIgnore) }
    val pathCollector = object : PathCollector<Path> {
        override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
            val (references, resolve) = resolution.get()
            // An origin that the reference provider does not apply to gives no paths.
            if (!references.isApplicable(origin)) return
            // Only references starting within the window of the caret remain, nearest first: with
            // offset 500 and window 1000, those starting at 0 to 1500 are kept. sortedBy is
            // stable, so equal distances keep their collection order.
            val near = references.collectReferences(origin).toList()
                .filter { abs(it.startOffset.toInt() - offset) <= configuration.window }
                .sortedBy { abs(it.startOffset.toInt() - offset) }
            // Definitions in the caret's own file are dropped, and repeats are removed after
            // flattening. The nearest reference therefore decides where each definition falls in
            // the order.
            near.flatMap { resolve.resolve(origin, it).toList() }
                .filter { it.path != origin }
                .distinct()
                .forEach { emit(ContextPath(it.path, name).apply { put(OffsetKey, it.offset) }) }
        }
    }
    val extractor = SnippetExtractor(ContextType("resolved-external-declaration", "ResolvedExternalDeclaration")) { text, offset ->
        val lines = text.lines()
        val first = text.take(offset).count { it == '\n' }
        // Spaces and tabs count alike, so a tab and a space are the same depth.
        val indent = lines[first].indentation()
        // Blank lines never end the body. For the lines "fun f() {", "    x", "}" at offset 0,
        // first is 0, indent is 0 and rest is ["    x"].
        val rest = lines.drop(first + 1).takeWhile { it.isBlank() || it.indentation() > indent }
        // The line after rest, past any trailing blank lines that rest still holds, is added only
        // when it sits at the declaration's own indent and starts with a closing bracket, like "}"
        // in the example. The trailing blanks are then dropped and the result is cut to maxLines.
        val closing = lines.getOrNull(first + 1 + rest.size)?.takeIf { it.indentation() == indent && it.trim().firstOrNull() in setOf('}', ')', ']') }
        (listOf(lines[first]) + rest.dropLastWhile { it.isBlank() } + listOfNotNull(closing)).take(configuration.maxLines).joinToString("\n")
    }
    return BuiltFirst(resolution, strategy(name, "Declarations in other files of what the references around the caret resolve to",
        pathCollector, extractor, root, configuration.currentFileLengthLimit, timeout))
}

/** The reference provider and resolver of the symbol-index languages over the project under [root]. */
private suspend fun symbolResolution(root: Path, pathsToIgnore: Regex): Pair<ReferenceProvider<Path, SyntaxNode>, ResolveProvider<Path, SyntaxNode>> {
    val snapshot = buildWorkspaceSnapshot(root, pathsToIgnore)
    val languages = getSymbolSupportedLanguages()
    // The same syntax node provider is passed to every symbol collector, local resolver and
    // reference provider below.
    val syntaxNodeProvider = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, languages.associate { it.language to it.parserFactory })
    val symbolIndex = MutableSymbolIndex(
        symbolCollectors = languages.map { it.symbolCollectorFactory(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider) },
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        languageProvider = JVMLanguageProvider,
        workspaceProvider = snapshot.workspaceProvider,
    )
    // The index is filled from every snapshot file before the providers are returned, so
    // resolution by name sees the whole project.
    symbolIndex.build(snapshot.files.asFlow())
    val localResolveProviders = languages.map { it.localResolveProviderFactory(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider) }
    // The first element finds references in any of the languages; the second resolves through the
    // index and the local resolvers.
    return ComposedReferenceProvider(languages.map { it.everyReferenceProviderFactory(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider) }) to
        useNodeStartOffsetAsReference(DummyResolveProvider(symbolIndex, localResolveProviders, JVMLanguageProvider, JVMDocumentProvider))
}

/**
 * Leading spaces and tabs each count as one, so two spaces and then a tab give 3.
 */
private fun String.indentation(): Int = takeWhile { it == ' ' || it == '\t' }.length

/**
 * Both strategies share a workspace of the root alone, the JVM document provider and no pre-score
 * limit, and timeout becomes the soft timeout.
 */
private fun strategy(
    name: String,
    description: String,
    pathCollector: PathCollector<Path>,
    extractor: FromPathContextExtractor<Path>,
    root: Path,
    currentFileLengthLimit: Int,
    timeout: Duration,
): LegacyContextCollectionStrategy<Path> = legacyPathStrategy(
    name, description, pathCollector, extractor, JVMWorkspaceProvider(setOf(root)), JVMDocumentProvider, currentFileLengthLimit, Int.MAX_VALUE, timeout,
)

/** A context per path: the [snippet] of its text at the path's [OffsetKey]. */
private class SnippetExtractor(
    private val type: ContextType,
    private val snippet: (String, Int) -> String,
) : FromPathContextExtractor<Path> {
    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        // A path whose text cannot be read gives no context.
        val text = JVMDocumentProvider.textByPath(path.path) ?: return
        // A path without an OffsetKey uses offset 0, and any offset is clamped, so the snippet
        // lambdas always get a value from 0 to text.length.
        val content = snippet(text, (path[OffsetKey] ?: 0).coerceIn(0, text.length))
        // The snippet is both the context's content and its CodeSnippetKey value.
        emit(CollectedContext(path.path, content, path.origin, type).apply { put(CodeSnippetKey, content) })
    }
}

/** The value of [build], made at the first [get] and kept. */
private class BuiltOnce<T : Any>(private val build: suspend (CoroutineScope) -> T) {
    private val mutex = Mutex()

    /**
     * Volatile lets the lock-free read see a value that was written under the lock on another
     * thread.
     */
    @Volatile
    private var value: T? = null

    /**
     * The first check skips the lock once the value is built, and the second check, under the
     * lock, stops a waiting caller from building again. If build throws, value stays null and the
     * next get tries again. coroutineScope makes all of build's child coroutines finish before the
     * value is stored.
     */
    suspend fun get(): T = value ?: mutex.withLock { value ?: coroutineScope { build(this) }.also { value = it } }
}

/** [delegate] with [built] made before the first collection, so that its making does not count against the strategy's timeout. */
private class BuiltFirst(
    private val built: BuiltOnce<*>,
    private val delegate: LegacyContextCollectionStrategy<Path>,
) : LegacyContextCollectionStrategy<Path> by delegate {
    /**
     * Every collect first awaits the built value; after the first call this returns at once.
     */
    override suspend fun collect(path: Path, offset: Int, filesLimit: Int): List<CollectedContext<Path>> {
        built.get()
        return delegate.collect(path, offset, filesLimit)
    }
}
