/*
 * Collects files to use as context for Java code completion. It gathers files from directories
 * that hold the current file's package, and files that the current file's imports resolve to.
 * Package directories are found by matching trailing directory names through file search. When
 * that search cannot be built, a plain-text search for the package directive is used instead, and
 * either flow is passed through cachedIn keyed by package name. Imports are grouped by package,
 * each group is resolved by JavaImportsResolver, and the results are merged into one flow.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.features.common.completion.cachedIn
import ai.grazie.code.features.common.completion.distinct
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.components
import ai.grazie.code.files.model.listDirectoryFiles
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.files.model.traverseAllProjectDirectoriesFrom
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.toList
import kotlin.time.Duration

object JavaAiCompletionUtils {
    /**
     * Returns an empty flow when the file has no parent directory. Without a package name, only
     * the parent directory is listed. Files excluded by the workspace, and the file itself, are
     * dropped from every listed directory.
     */
    suspend fun <Path : Any> collectNearbyFiles(
        /**
         * Path of the file for which completion is requested.
         */
        fileAddress: Path,
        /**
         * Whether to traverse the full directory hierarchy to find more possibly nearby files.
         */
        walkDirsHierarchy: Boolean,

        fs: FileSystemProvider.ReadOnly<Path>,
        textSearchProviderPlain: TextSearchProvider.Plain<Path>,
        workspaceProvider: WorkspaceProvider<Path>,
        fileSearch: FileSearchProvider<Path>,
        packageProvider: PackageProvider<Path>,
        packageCache: SuspendableCache<String, List<Path>>,
    ): Flow<Path> {
        val parentDir = fs.parent(fileAddress) ?: return emptyFlow()
        val originalPackage = packageProvider.getPackageName(fileAddress)

        // The parent directory is emitted first and removed from the search results, so it is
        // listed once even when the search also finds it.
        val samePackageDirs = if (originalPackage == null) flowOf(parentDir)
        else findPackageDirs(fileAddress, originalPackage, fs, textSearchProviderPlain, fileSearch, packageProvider, packageCache)
            .filter { it != parentDir }
            .onStart { emit(parentDir) }

        return run {
            // toList drains the whole package search before the hierarchy walk begins, so
            // traversal starts only after every package directory is known.
            if (walkDirsHierarchy) traverseAllProjectDirectoriesFrom(samePackageDirs.toList(), fs, workspaceProvider)
            else samePackageDirs
        }
            .flatMapConcat { dir -> listDirectoryFiles(dir, fs) }
            .filter { !workspaceProvider.isExcluded(it) }
            .filter { it != fileAddress }
    }

    /**
     * The default packageCache is created on each call, so lookups are reused across calls only
     * when the caller passes a shared cache.
     */
    suspend fun <Path : Any> collectImportedFiles(
        languageProvider: LanguageProvider<Path>,

        fileAddress: Path,
        excludingPackage: String? = null,

        fs: FileSystemProvider.ReadOnly<Path>,
        textSearchProviderPlain: TextSearchProvider.Plain<Path>,
        textSearchProviderRegex: TextSearchProvider.Regex<Path>,
        fileSearch: FileSearchProvider<Path>,
        packageProvider: PackageProvider<Path>,
        importsProvider: ImportsProvider<Path>,

        searchEverywhereLimit: Int,
        searchEverywhereTimeout: Duration,

        packageCache: SuspendableCache<String, List<Path>> = Caching.suspendable(maxSize = 500u, expirationInterval = 60000U),
    ): Flow<Path> {
        // Both the imports provider and the resolver must accept the file; if either rejects it,
        // nothing is resolved.
        if (!importsProvider.isApplicable(fileAddress))
            return emptyFlow()

        val importsResolver = JavaImportsResolver(
            languageProvider,
            fs,
            textSearchProviderPlain,
            textSearchProviderRegex,
            fileSearch,
            packageProvider,
            packageCache,
            configuration = JavaImportsResolver.Configuration(
                searchEverywhereLimit = searchEverywhereLimit,
                searchEverywhereTimeout = searchEverywhereTimeout
            )
        )

        if (!importsResolver.isApplicable(fileAddress))
            return emptyFlow()

        val importDirectives = importsProvider.collectImports(fileAddress)
        // The whole import flow is collected and grouped before any resolution starts.
        val groupedImports = groupImportsByPackage(importDirectives)

        // flatMapMerge resolves package groups concurrently, so the order of results across
        // packages is not fixed.
        return groupedImports.entries.asFlow()
            .filter { it.key != excludingPackage }
            .flatMapMerge { (packageName, declarationNames) ->
                importsResolver.resolveImports(importedQualifiedNamePackage = packageName, importedQualifiedNameDeclarations = declarationNames, ktFile = fileAddress)
                    .filterNot {
                        // Resolution can yield the current file itself, and it is removed here.
                        it == fileAddress
                    }
            }
    }

    /**
     * The path search is capped at 50 directories. The text search is used only when the path
     * search returns null, not when it returns an empty flow.
     */
    internal suspend fun <Path : Any> findPackageDirs(
        currentAddress: Path,
        packageName: String,

        fs: FileSystemProvider.ReadOnly<Path>,
        textSearchProviderPlain: TextSearchProvider.Plain<Path>,
        fileSearch: FileSearchProvider<Path>,
        packageProvider: PackageProvider<Path>,

        packageCache: SuspendableCache<String, List<Path>>,
    ): Flow<Path> {
        val packageDirsFlow =
            findPackageDirsByFilePathSearch(currentAddress, packageName, 50, fs, fileSearch, packageProvider)
                ?: findPackageDirsByPackageDirectiveTextSearch(packageName, fs, textSearchProviderPlain)

        return packageDirsFlow.cachedIn(packageCache, packageName)
    }

    internal suspend fun <Path : Any> findPackageDirsByFilePathSearch(
        currentAddress: Path,
        packageName: String,
        limit: Int,
        fs: FileSystemProvider.ReadOnly<Path>,
        fileSearch: FileSearchProvider<Path>,
        packageProvider: PackageProvider<Path>,
    ): Flow<Path>? {
        val currentDirAddress = fs.parent(currentAddress) ?: return null
        val currentPackageComponents = packageProvider.getPackageName(currentAddress)?.split('.') ?: emptyList()

        // Counts the trailing package components that have no matching directory names. For a file
        // in /src/util with package com.acme.util, the reversed lists [util, acme, com] and [util,
        // src] match once, which gives 2. For /java/com/acme/util, all three match, which gives 0.
        val numberOfImaginaryPackages = currentPackageComponents.size - currentPackageComponents.asReversed()
            .zip(currentDirAddress.components(fs).asReversed())
            .takeWhile { (componentA, componentB) -> componentA == componentB }
            .size

        // With 2 such components, package com.acme.data becomes [data]. If dropping them leaves
        // nothing, null is returned so the caller falls back to text search.
        val targetDirComponents = packageName
            .split('.')
            .drop(numberOfImaginaryPackages)
            .takeIf { it.isNotEmpty() } ?: return null

        // Search hits are kept only when their last components equal the target exactly, and
        // duplicates are removed.
        return fileSearch.searchFiles(targetDirComponents, FileSearchProvider.Type.Directories, limit)
            .filter { it.components(fs).takeLast(targetDirComponents.size) == targetDirComponents }
            .distinct()
    }

    internal suspend fun <Path : Any> findPackageDirsByPackageDirectiveTextSearch(
        packageName: String,
        fs: FileSystemProvider.ReadOnly<Path>,
        textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    ): Flow<Path> {
        return with(TextSearchProvider) {
            // Only the exact text "package name;" matches. The directory of each matching file is
            // returned, whether or not its path matches the package.
            textSearchProviderPlain.searchEverywhere("package $packageName;")
                .distinctPaths()
                .mapNotNull { fs.parent(it) }
        }
    }

    /**
     * Builds a map from package name to its distinct declaration names. Imports that cannot be
     * split are dropped.
     */
    internal suspend fun groupImportsByPackage(importDirectives: Flow<ImportedQualifiedName>): Map<String, List<String>> {
        return importDirectives.mapNotNull { iqn ->
            extractPackageAndDeclaration(iqn)?.let { (packageName, declarationName) ->
                packageName to declarationName
            }
        }.toList().groupBy({ it.first }, { it.second }).mapValues { (_, names) -> names.distinct() }
    }

    /**
     * Extracts package name and declaration name from ImportedQualifiedName.
     * Assumes:
     * - Package names consist of lowercase components.
     * - Declaration names start with an uppercase letter.
     *
     * @return Pair of (packageName, declarationName) or null if invalid.
     */
    internal fun extractPackageAndDeclaration(iqn: ImportedQualifiedName): Pair<String, String>? {
        // The package is the run of leading lowercase-initial components. For source [com, acme,
        // Foo, Inner], the package is com.acme.
        val packageComponents = iqn.source.takeWhile { it.first().isLowerCase() }
        if (packageComponents.isEmpty()) return null
        val packageName = packageComponents.joinToString(".")

        val remainingComponents = iqn.source.drop(packageComponents.size)
        // A null name rejects the import even when an uppercase component follows the package.
        val declarationName = iqn.name ?: return null

        // The first capitalized component after the package wins over name, so [com, acme, Foo,
        // Inner] yields Foo. With no such component, name is used only if it starts uppercase;
        // otherwise the import is rejected.
        val srcDeclarationName = remainingComponents.firstOrNull { it.first().isUpperCase() }
            ?: if (declarationName.isNotEmpty() && declarationName.first().isUpperCase()) declarationName else return null

        return packageName to srcDeclarationName
    }
}
