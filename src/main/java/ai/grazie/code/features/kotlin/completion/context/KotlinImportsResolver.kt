package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.features.common.completion.distinct
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.FileSystemProvider
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Resolves a Kotlin import to the Kotlin or Java files of the imported package that declare the
 * imported class, object or type alias: the package directories are found by path or by package
 * directive, then searched for the declaration.
 */
class KotlinImportsResolver<Path>(
    private val languageProvider: LanguageProvider<Path>,
    val fs: FileSystemProvider.ReadOnly<Path>,
    val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    val textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    val fileSearch: FileSearchProvider<Path>,
    val packageProvider: PackageProvider<Path>,
    val packageCache: SuspendableCache<String, List<Path>>,
    val configuration: Configuration,
) : ResolveProvider<Path, ImportedQualifiedName> {
    /** At most [searchEverywhereLimit] package directories are searched, for at most [searchEverywhereTimeout]. */
    data class Configuration(val searchEverywhereLimit: Int, val searchEverywhereTimeout: Duration)

    /**
     * Applicability is decided by the path's language alone, not by whether the file holds any
     * import.
     */
    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) in LanguageSet.Completion.Jet.kotlin

    /**
     * The flow is cold: nothing is searched until it is collected, and each collection searches
     * again.
     */
    override suspend fun resolve(path: Path, reference: ImportedQualifiedName): Flow<SourcePosition<Path>> =
        flow(KotlinImportsResolverResolveClosure2(reference, path, this))

    /** The files declaring any of [importedQualifiedNameDeclarations] in [importedQualifiedNamePackage]. */
    suspend fun resolveImports(
        importedQualifiedNamePackage: String,
        importedQualifiedNameDeclarations: List<String>,
        ktFile: Path,
    ): Flow<Path> = importedQualifiedNameDeclarations.asFlow()
        .flatMapMerge { name -> resolve(ktFile, ImportedQualifiedName(importedQualifiedNamePackage.split('.'), name)) }
        .map { it.path }
        .distinct()
}
