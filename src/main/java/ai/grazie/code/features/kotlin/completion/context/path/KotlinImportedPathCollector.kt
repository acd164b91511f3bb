/*
 * Turns the imports of a Kotlin source file into context paths for completion. emitPaths reads the
 * origin file's package and hands it to KotlinAiCompletionUtils.collectImportedFiles, together
 * with the search providers, the package cache and the configured limit and timeout. It gets back
 * a stream of imported files and routes it through LanguageFilteringCollector, which uses this
 * class's languageProvider to drop non-Kotlin files. Each remaining file is wrapped in a
 * ContextPath tagged with ORIGIN. The package cache is a constructor parameter, so instances built
 * with the same cache object share its entries.
 */
package ai.grazie.code.features.kotlin.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.kotlin.completion.context.KotlinAiCompletionUtils
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.FileSystemProvider
import kotlin.time.Duration
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Collects paths of the Kotlin source files imported by the given file.
 *
 * Search logic is controlled by the [configuration].
 */
@Suppress("deprecation", "FoldInitializerAndIfToElvis")
class KotlinImportedPathCollector<Path>(
    val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    private val textSearchProviderRegex: TextSearchProvider.Regex<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val packageProvider: PackageProvider<Path>,
    private val importsProvider: ImportsProvider<Path>,
    private val packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(500, 60000),
    private val configuration: Configuration,
) : PathCollector<Path> {
    companion object {
        /**
         * Tag stored in every ContextPath this collector emits, marking the path as coming from
         * imports.
         */
        const val ORIGIN = "imports"
    }

    /**
     * Limit and timeout are passed unchanged to collectImportedFiles, while excludeCurrentPackage
     * decides whether the origin's own package is handed over at all.
     */
    data class Configuration(
        val excludeCurrentPackage: Boolean = DEFAULT_EXCLUDE_CURRENT_PACKAGE,
        val searchEverywhereLimit: Int = 50,
        val searchEverywhereTimeout: Duration = KotlinPackagePathCollectorConfiguration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    ) {
        companion object {
            const val DEFAULT_EXCLUDE_CURRENT_PACKAGE = false
        }
    }

    public override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // Looked up on every call, but when excludeCurrentPackage is false the takeIf below turns
        // it into null before it reaches collectImportedFiles.
        val packageName = packageProvider.getPackageName(origin)
        val importedFiles = KotlinAiCompletionUtils.collectImportedFiles(
            languageProvider,
            origin,
            packageName.takeIf { configuration.excludeCurrentPackage },
            fs,
            textSearchProviderPlain,
            textSearchProviderRegex,
            fileSearch,
            packageProvider,
            importsProvider,
            packageCache,
            configuration.searchEverywhereLimit,
            configuration.searchEverywhereTimeout,
        )
        // Keeps only Kotlin files, then maps them to context paths
        val contextPaths = flow { importedFiles.collect(LanguageFilteringCollector(this, this@KotlinImportedPathCollector)) }
            .map { ContextPath(it, ORIGIN) }
        // The flow builder is cold, so the imported files are collected and filtered only while
        // emitAll collects contextPaths, with the filter forwarding into the builder's own
        // collector.
        emitAll(contextPaths)
    }
}
