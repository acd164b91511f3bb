/*
 * Resolves an imported qualified name to the files in its package that declare it, emitting each
 * file as a source position. Candidate package directories are found first, then each one is
 * regex-searched non-recursively. Duplicate paths, the querying file, inapplicable files and files
 * from another package are dropped, using PackageNameFilterCollector and SourcePositionCollector
 * chained inside flows.
 */
package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.features.common.completion.takeUntilTimeout
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.take

/**
 * Searches for declarations in a specific package.
 * Uses a FlowCollector chain to filter and transform results.
 */
internal class KotlinImportsResolverResolveClosure2<T>(
  private val reference: ImportedQualifiedName,
  private val path: T,
  private val resolver: KotlinImportsResolver<T>,
) : suspend (FlowCollector<SourcePosition<T>>) -> Unit {

  override suspend fun invoke(collector: FlowCollector<SourcePosition<T>>) {
    // If the reference cannot be split into package and declaration, nothing is emitted.
    val (packagePath, declarationName) = KotlinAiCompletionUtils.extractPackageAndDeclaration(reference) ?: return
    // The word boundaries stop "class Foo" from matching "class FooBar".
    val anyDeclarationPattern = Regex("""\b(?:class|interface|object|typealias)\s+$declarationName\b""")

    val packageDirs = KotlinAiCompletionUtils.findPackageDirs(
      path,
      packagePath,
      resolver.fs,
      resolver.textSearchProviderPlain,
      resolver.fileSearch,
      resolver.packageProvider,
      resolver.packageCache,
      resolver.configuration.searchEverywhereLimit,
      resolver.configuration.searchEverywhereTimeout
    )

    // Directory count and elapsed time are both capped, and flatMapMerge runs searches
    // concurrently, so result order is not fixed.
    val declarations = packageDirs
      .take(resolver.configuration.searchEverywhereLimit)
      .takeUntilTimeout(resolver.configuration.searchEverywhereTimeout)
      .flatMapMerge { dir -> resolver.textSearchProviderRegex.searchIn(dir, anyDeclarationPattern, recursive = false) }

    // distinct paths, then filtered by path, by resolver and by package, then mapped to source positions
    val packageFiltered = flow {
      TextSearchProvider.distinctPaths(declarations)
        .filter { it != path }
        .filter { resolver.isApplicable(it) }
        .collect(PackageNameFilterCollector(this, resolver, packagePath))
    }
    // Each surviving path becomes a position at offset 0.
    val positions = flow { packageFiltered.collect(SourcePositionCollector(this)) }

    // The searches are cold flows, so they only start when this collects them.
    collector.emitAll(positions)
  }
}
