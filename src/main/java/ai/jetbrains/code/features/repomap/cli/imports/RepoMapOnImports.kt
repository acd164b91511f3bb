/*
 * Builds a file dependency map for Java and Kotlin sources in which each import directive is a
 * reference. Imports are extracted by regex-based providers and located in the file text to get an
 * offset. They are then resolved to target files by one of two strategies chosen by ImportsMode:
 * package search through the language completion utilities, or lookup of the imported name in a
 * symbol index. The RepoMap then builds over the snapshot's files with the chosen resolver.
 */
package ai.jetbrains.code.features.repomap.cli.imports

import ai.grazie.code.features.java.completion.context.JavaAiCompletionUtils
import ai.grazie.code.features.java.completion.context.providers.RegexJavaImportsProvider
import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.features.kotlin.completion.context.KotlinAiCompletionUtils
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinImportsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.search.scan.ScanFileSearchProvider
import ai.grazie.code.files.model.search.scan.ScanTextSearchProvider
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.WorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.references.buildSymbolIndex
import kotlinx.coroutines.flow.asFlow
import ai.solromex.rag.base.files.JVMFileSystemProvider
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList

/** How imports are resolved to the files that define what they import. */
enum class ImportsMode {
    /** Through the package directories found by file and text search, as the Java and Kotlin strategies do. */
    Search,

    /** Through a symbol index of the project, by the imported name. */
    SymbolIndex,
}

/** An import directive of a file, at the offset of its qualified name. */
class Import(val name: ImportedQualifiedName, val offset: Int)

/** A RepoMap of the project's Java and Kotlin files, with an edge from a file to each file that its imports resolve to. */
suspend fun buildRepoMapOnImports(project: Path, snapshot: WorkspaceSnapshot, cs: CoroutineScope, mode: ImportsMode): RepoMap<Path, Import> {
    /**
     * The Java provider comes first; the reference provider picks the first applicable one, so
     * this order decides which provider handles a file that both accept.
     */
    val importsProviders: List<ImportsProvider<Path>> = listOf(
        RegexJavaImportsProvider(JVMDocumentProvider, JVMLanguageProvider),
        RegexKotlinImportsProvider(JVMDocumentProvider, JVMLanguageProvider),
    )
    val referenceProvider = object : ReferenceProvider<Path, Import> {
        override suspend fun isApplicable(path: Path): Boolean = importsProviders.any { it.isApplicable(path) }

        override suspend fun collectReferences(path: Path): Flow<Import> {
            // A file whose text cannot be read yields no imports instead of failing.
            val text = JVMDocumentProvider.textByPath(path) ?: return emptyFlow()
            return importsProviders.first { it.isApplicable(path) }.collectImports(path).toList().map {
                // The offset comes from searching the file text for the dotted name. For source
                // [java, util] and name List it looks for "java.util.List" and takes the first
                // match. No match gives -1, which is clamped to 0.
                Import(it, text.indexOf((it.source + listOfNotNull(it.name)).joinToString(".")).coerceAtLeast(0))
            }.asFlow()
        }

        // The label is the imported name or, for an import without a name, the last segment of its
        // source.
        override suspend fun text(path: Path, reference: Import): String? = reference.name.name ?: reference.name.source.lastOrNull()
    }
    val resolveProvider = when (mode) {
        ImportsMode.Search -> searchResolveProvider(snapshot)
        ImportsMode.SymbolIndex -> symbolIndexResolveProvider(snapshot)
    }
    return RepoMap(
        root = project,
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
        documentProvider = JVMDocumentProvider,
        referenceProvider = referenceProvider,
        resolveProvider = resolveProvider,
        referenceOffset = { it.offset },
    ).apply { build(snapshot.files, cs) }
}

/** Each import resolved alone by the Java or Kotlin `collectImportedFiles`, to the start of the files it finds. */
private suspend fun searchResolveProvider(snapshot: WorkspaceSnapshot): ResolveProvider<Path, Import> {
    val fs = JVMFileSystemProvider.ReadOnly
    val plain = ScanTextSearchProvider.Plain(fs, snapshot.workspaceProvider)
    val regex = ScanTextSearchProvider.Regex(fs, snapshot.workspaceProvider)
    val fileSearch = ScanFileSearchProvider(fs, snapshot.workspaceProvider)
    // One cache of at most 100,000 entries, shared by every resolve call of this provider and
    // passed to both language utilities; no interval is given, so entries never expire.
    val packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(maxSize = 100_000)
    return object : ResolveProvider<Path, Import> {
        override suspend fun isApplicable(path: Path): Boolean = true

        override suspend fun resolve(path: Path, reference: Import): Flow<SourcePosition<Path>> {
            // Wraps just this one import in an ImportsProvider, so the utilities, which take a
            // provider, resolve only it and not all of the file's imports.
            val single = object : ImportsProvider<Path> {
                override suspend fun isApplicable(path: Path): Boolean = true
                override suspend fun collectImports(path: Path): Flow<ImportedQualifiedName> = flowOf(reference.name)
            }
            // Any file that is not Java goes through the Kotlin utility. The two utilities take
            // the cache and the limits in different argument positions.
            val files = if (JVMLanguageProvider.language(path) == Language.java) {
                JavaAiCompletionUtils.collectImportedFiles(
                    JVMLanguageProvider, path, null, fs, plain, regex, fileSearch, RegexJavaPackageProvider(JVMDocumentProvider),
                    single, SEARCH_EVERYWHERE_LIMIT, SEARCH_EVERYWHERE_TIMEOUT, packageCache,
                )
            } else {
                KotlinAiCompletionUtils.collectImportedFiles(
                    JVMLanguageProvider, path, null, fs, plain, regex, fileSearch, RegexKotlinPackageProvider(JVMDocumentProvider),
                    single, packageCache, SEARCH_EVERYWHERE_LIMIT, SEARCH_EVERYWHERE_TIMEOUT,
                )
            }
            // Targets point at offset 0 because this search yields only files, not a definition
            // inside them.
            return files.map { SourcePosition(it, 0) }
        }
    }
}

/** Each import resolved by its name to the definitions of that name in a symbol index of the snapshot. */
private suspend fun symbolIndexResolveProvider(snapshot: WorkspaceSnapshot): ResolveProvider<Path, Import> {
    // The index is built once, when the provider is created; the syntax-node provider returned
    // with it is dropped.
    val symbolIndex = buildSymbolIndex(snapshot).first
    return object : ResolveProvider<Path, Import> {
        override suspend fun isApplicable(path: Path): Boolean = true

        /**
         * Only the imported name's final identifier is looked up; an import whose name is null
         * resolves to nothing.
         */
        override suspend fun resolve(path: Path, reference: Import): Flow<SourcePosition<Path>> =
            reference.name.name?.let { symbolIndex.getDefinitions(it) } ?: emptyFlow()
    }
}

/**
 * This limit and the timeout below are passed unchanged to both languages' collectImportedFiles.
 */
private const val SEARCH_EVERYWHERE_LIMIT = 50
private val SEARCH_EVERYWHERE_TIMEOUT = 1.seconds
