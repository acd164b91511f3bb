/*
 * Gathers context files for Kotlin completion: files near a given file and files reached through
 * its imports. Nearby collection starts from the file's parent directory and adds other
 * directories that hold the same package. It can widen these to the directory hierarchy, then
 * lists their files and drops excluded ones and the file itself. Package directories are found
 * first by matching directory path suffixes through file search, falling back to a text search for
 * package directives. Results are capped, time-limited and cached per package name. Imports are
 * grouped by package and each group is resolved by a KotlinImportsResolver.
 */
package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.features.common.completion.cachedIn
import ai.grazie.code.features.common.completion.distinct
import ai.grazie.code.features.common.completion.takeUntilTimeout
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
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlin.time.Duration

object KotlinAiCompletionUtils {

    /**
     * Produces the parent directory's files first, then files from other directories declaring the
     * same package, optionally expanded through the project directory hierarchy.
     */
    suspend fun <Path> collectNearbyFiles(
        fileAddress: Path,
        walkDirsHierarchy: Boolean,
        fs: FileSystemProvider.ReadOnly<Path>,
        textSearchProviderPlain: TextSearchProvider.Plain<Path>,
        workspaceProvider: WorkspaceProvider<Path>,
        fileSearch: FileSearchProvider<Path>,
        packageProvider: PackageProvider<Path>,
        packageCache: SuspendableCache<String, List<Path>>,
        searchEverywhereLimit: Int,
        searchEverywhereTimeout: Duration,
    ): Flow<Path> {
        // A file with no parent has no starting directory, so nothing is produced.
        val parentDir = fs.parent(fileAddress)
            ?: return emptyFlow()

        val originalPackage = packageProvider.getPackageName(fileAddress)

        // The parent directory is emitted first and filtered out of the search results so it is
        // listed once. A file with no package name yields only its parent directory.
        val samePackageDirs = originalPackage?.let { packageName ->
            findPackageDirs(
                fileAddress,
                packageName,
                fs,
                textSearchProviderPlain,
                fileSearch,
                packageProvider,
                packageCache,
                searchEverywhereLimit,
                searchEverywhereTimeout
            )
                .filter { it != parentDir }
                .onStart { emit(parentDir) }
        } ?: flowOf(parentDir)

        val dirs = if (walkDirsHierarchy)
            // toList collects the whole package-directory flow before traversal starts, so that
            // search runs to its limit or timeout first.
            traverseAllProjectDirectoriesFrom(samePackageDirs.toList(), fs, workspaceProvider)
        else samePackageDirs

        // flatMapConcat lists directories one after another, keeping the parent directory's files
        // ahead of the rest.
        return dirs
            .flatMapConcat { dir -> listDirectoryFiles(dir, fs) }
            .filter { !workspaceProvider.isExcluded(it) }
            .filter { it != fileAddress }
    }

    suspend fun <Path> collectImportedFiles(
        languageProvider: LanguageProvider<Path>,
        fileAddress: Path,
        excludingPackage: String? = null,
        fs: FileSystemProvider.ReadOnly<Path>,
        textSearchProviderPlain: TextSearchProvider.Plain<Path>,
        textSearchProviderRegex: TextSearchProvider.Regex<Path>,
        fileSearch: FileSearchProvider<Path>,
        packageProvider: PackageProvider<Path>,
        importsProvider: ImportsProvider<Path>,
        packageCache: SuspendableCache<String, List<Path>>,
        searchEverywhereLimit: Int,
        searchEverywhereTimeout: Duration,
    ): Flow<Path> {
        // Both the imports provider and the resolver must accept the file; either refusal yields
        // an empty flow.
        if (!importsProvider.isApplicable(fileAddress)) return emptyFlow()

        val importsResolver = KotlinImportsResolver(
            languageProvider,
            fs,
            textSearchProviderPlain,
            textSearchProviderRegex,
            fileSearch,
            packageProvider,
            packageCache,
            KotlinImportsResolver.Configuration(searchEverywhereLimit, searchEverywhereTimeout)
        )
        if (!importsResolver.isApplicable(fileAddress)) return emptyFlow()

        val importDirectives = importsProvider.collectImports(fileAddress)

        // Map keys are never null, so a null excludingPackage filters out no group. flatMapMerge
        // resolves packages concurrently, so output order need not follow package order.
        return groupImportsByPackage(importDirectives).entries
            .asFlow()
            .filter { it.key != excludingPackage }
            .flatMapMerge { (packageName, declarationNames) ->
                importsResolver.resolveImports(packageName, declarationNames, fileAddress).filter { it != fileAddress }
            }
    }

    /**
     * Text search runs only when path search returns null, not when it returns an empty flow. Path
     * search is capped at 50 directories. The combined flow is limited in count and time, then
     * cached under the package name alone.
     */
    internal suspend fun <Path> findPackageDirs(
        currentAddress: Path,
        packageName: String,
        fs: FileSystemProvider.ReadOnly<Path>,
        textSearchProviderPlain: TextSearchProvider.Plain<Path>,
        fileSearch: FileSearchProvider<Path>,
        packageProvider: PackageProvider<Path>,
        packageCache: SuspendableCache<String, List<Path>>,
        searchEverywhereLimit: Int,
        searchEverywhereTimeout: Duration,
    ): Flow<Path> =
        (findPackageDirsByFilePathSearch(
            currentAddress,
            packageName,
            50,
            fs,
            fileSearch,
            packageProvider,
        ) ?: findPackageDirsByPackageDirectiveTextSearch(
            packageName,
            fs,
            textSearchProviderPlain,
            packageProvider,
        ))
            .take(searchEverywhereLimit)
            .takeUntilTimeout(searchEverywhereTimeout)
            .cachedIn(packageCache, packageName)

    /**
     * Returns null when the file has no parent or no target path components remain, which makes
     * the caller fall back to text search.
     */
    suspend fun <Path> findPackageDirsByFilePathSearch(
        currentAddress: Path,
        packageName: String,
        limit: Int,
        fs: FileSystemProvider.ReadOnly<Path>,
        fileSearch: FileSearchProvider<Path>,
        packageProvider: PackageProvider<Path>,
    ): Flow<Path>? {
        val currentDirAddress = fs.parent(currentAddress)
            ?: return null

        // Imagine file `/home/user/project/src/main/kotlin/com/acme/module/MyClass.kt` with a package `com.acme.module`
        val currentPackageName =
            packageProvider.getPackageName(currentAddress)  // `com.acme.module`
        // A file with no package gives an empty list, a cutoff of 0 and a diff of 0, so the whole
        // target package name is searched.
        val currentPackageComponents =
            currentPackageName?.split('.')
                ?: emptyList()                               // [`com`, `acme`, `module`]
        val numberOfImaginaryPackages =
            currentPackageComponents.size                    // 3

        // Which part of package directive we should cut to get all folders before package root
        val packageDirectiveCutoff =
            currentPackageComponents
                .asReversed()
                .zip(
                    currentDirAddress.components(fs).asReversed()
                )                                            // [(`module`,`module`), (`acme`,`acme`), (`com`,`kotlin`), (...)]
                .takeWhile { (a, b) ->
                    a == b
                }                                            // [(`module`,`module`), (`acme`,`acme`)]
                .size                                        // 2

        // Which part of directory package name we should cut to get directory that we search for
        val numberOfPackagesDiff =
            numberOfImaginaryPackages - packageDirectiveCutoff

        // Continuing the example with target `com.acme.module`: diff 3 - 2 = 1 drops `com`,
        // leaving [`acme`, `module`]. If the diff is at least the target's segment count, the list
        // is empty and null is returned.
        val targetDirComponents: List<String> =
            packageName
                .split('.')                                    // [`com`, `acme`, `module`]
                .drop(numberOfPackagesDiff)
                .takeIf { it.isNotEmpty() }
                ?: return null

        // Search hits need not end with the wanted components, so the filter keeps only
        // directories whose last components equal the target list exactly, e.g. `.../acme/module`.
        return fileSearch
            .searchFiles(targetDirComponents, FileSearchProvider.Type.Directories, limit)
            .filter { it.components(fs).takeLast(targetDirComponents.size) == targetDirComponents }
            .distinct()
    }

    /**
     * The plain query `package com.acme` also matches `package com.acme.module`, so the exact
     * package-name check removes such hits. Taking parents and then applying distinct collapses
     * many files in one directory into a single entry.
     */
    suspend fun <Path> findPackageDirsByPackageDirectiveTextSearch(
        packageName: String,
        fs: FileSystemProvider.ReadOnly<Path>,
        textSearchProviderPlain: TextSearchProvider.Plain<Path>,
        packageProvider: PackageProvider<Path>,
    ): Flow<Path> =
        TextSearchProvider.distinctPaths(
            textSearchProviderPlain.searchEverywhere("package $packageName")
        )
            .filter { packageProvider.getPackageName(it) == packageName }
            .mapNotNull { fs.parent(it) }
            .distinct()

    /**
     * Declarations are grouped by package, and repeats are removed within each package, e.g. two
     * imports of `com.acme.Foo` give `com.acme` -> [`Foo`].
     */
    internal suspend fun groupImportsByPackage(importDirectives: Flow<ImportedQualifiedName>): Map<String, List<String>> =
        importDirectives.mapNotNull { extractPackageAndDeclaration(it) }
            .toList()
            .groupBy({ it.first }, { it.second })
            .mapValues { (_, declarations) -> declarations.distinct() }

    /**
     * Splits an import into package and top-level declaration. For source [`com`, `acme`, `Outer`]
     * it returns (`com.acme`, `Outer`), and for source [`com`, `acme`] with name `Foo` it returns
     * (`com.acme`, `Foo`).
     */
    internal fun extractPackageAndDeclaration(iqn: ImportedQualifiedName): Pair<String, String>? {
        // Leading lowercase segments form the package
        val packageSegments = iqn.source.takeWhile { it.first().isLowerCase() }
        // An import whose first segment is not lowercase has no recognizable package and is
        // skipped.
        if (packageSegments.isEmpty()) return null

        val packagePath = packageSegments.joinToString(".")
        val remainingSegments = iqn.source.drop(packageSegments.size)
        // A null name rejects the import even when a capitalized segment follows the package.
        val name = iqn.name ?: return null

        // First capitalized segment after the package, otherwise the imported name itself if capitalized
        val declarationName = remainingSegments.firstOrNull { it.first().isUpperCase() }
            ?: name.takeIf { it.isNotEmpty() && it.first().isUpperCase() }
            ?: return null

        // When no remaining segment is capitalized and the name is lowercase, such as a function
        // `bar`, null is returned before this point.
        return packagePath to declarationName
    }
}
