/*
 * Resolves an imported qualified name to the files that declare it, emitting each as a
 * SourcePosition into the given collector. It finds the package's directories and regex-searches a
 * limited, time-bounded number of them non-recursively for a declaration keyword followed by the
 * name. It then filters the hits by path, applicability and exact package name.
 */
package ai.grazie.code.features.java.completion.context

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
 * Emits positions of files in the referenced package that declare the referenced name.
 */
internal class JavaImportsResolverResolveClosure2<Path : Any>(
    private val reference: ImportedQualifiedName,
    private val path: Path,
    private val resolver: JavaImportsResolver<Path>,
) : suspend (FlowCollector<SourcePosition<Path>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<SourcePosition<Path>>) {
        // If the reference cannot be split into package and declaration, nothing is emitted.
        val (packagePath, declarationName) = JavaAiCompletionUtils.extractPackageAndDeclaration(reference) ?: return
        // Word boundaries let the name Foo match "class Foo" or "enum Foo" but not "class FooBar".
        val anyDeclarationPattern = Regex("\\b(?:class|interface|enum|object|typealias)\\s+${declarationName}\\b")

        val packageDirs = JavaAiCompletionUtils.findPackageDirs(
            path,
            packagePath,
            resolver.fs,
            resolver.textSearchProviderPlain,
            resolver.fileSearch,
            resolver.packageProvider,
            resolver.packageCache,
        )

        // Directories are searched concurrently by flatMapMerge, so hits arrive in no fixed
        // directory order.
        val candidateFiles = TextSearchProvider.distinctPaths(
            packageDirs
                .take(resolver.configuration.searchEverywhereLimit)
                .takeUntilTimeout(resolver.configuration.searchEverywhereTimeout)
                .flatMapMerge { dir -> resolver.textSearchProviderRegex.searchIn(dir, anyDeclarationPattern, recursive = false) }
        )
        val pathFiltered = candidateFiles.filter { it != path }
        val resolverFiltered = pathFiltered.filter { resolver.isApplicable(it) }
        // Directory location alone does not prove the package, so each file's reported package
        // must equal packagePath exactly.
        val packageFiltered = flow { resolverFiltered.collect(PackageMatchCollector(this, resolver, packagePath)) }
        val positions = flow { packageFiltered.collect(SourcePositionCollector(this)) }

        collector.emitAll(positions)
    }
}
