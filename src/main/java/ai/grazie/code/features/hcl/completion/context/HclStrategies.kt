/*
 * Builds HCL completion pieces for one root directory on the local file system, always reading
 * through the read-only file system provider. The task factory and the strategy factory each build
 * their own workspace provider. Each one is scoped to the root and filtered by the root's
 * top-level ignore file. hclContextCollectionStrategies wraps the single variables-and-locals
 * strategy in a list with a 300 ms soft timeout.
 */
package ai.grazie.code.features.hcl.completion.context

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.completion.tasks.hcl.HclAiOneLineCompletionTask
import ai.grazie.code.features.hcl.completion.HclDirectoryVariablesAndLocalsStrategyConfiguration
import ai.grazie.code.features.hcl.completion.legacyHclDirectoryVariablesAndLocalsStrategy
import ai.grazie.code.features.hcl.completion.providers.HclVariablesProvider
import ai.grazie.code.features.hcl.completion.providers.RegexHclVariablesProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.files.model.search.scan.ScanTextSearchProvider
import ai.solromex.rag.base.files.JVMFileSystemProvider
import java.nio.file.Path
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

suspend fun hclContextCollectionStrategies(
    root: Path,
): List<LegacyContextCollectionStrategy<Path>> {
    // Only softTimeout is set here, so preScoreLimit stays unlimited and the regex provider is
    // used.
    val strategy = legacyHclDirectoryVariablesAndLocalsStrategy(
        root = root,
        softTimeout = 300.milliseconds,
    )
    return listOf(strategy)
}

/**
 * This function shares its name with the task class it builds, so a call reads like a constructor
 * that takes only a root. The path type fills both type arguments.
 */
suspend fun HclAiOneLineCompletionTask(
    root: Path,
): HclAiOneLineCompletionTask<Path, Path> {
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        traversalFilter = createTopLevelDotIgnoreFilter(
            roots = setOf(root),
            fs = JVMFileSystemProvider.ReadOnly,
        ).toTraversalFilter(),
    )

    return HclAiOneLineCompletionTask(
        documentProvider = JVMDocumentProvider,
        workspaceProvider = workspaceProvider,
        fileSystemProvider = JVMFileSystemProvider.ReadOnly,
    )
}

suspend fun legacyHclDirectoryVariablesAndLocalsStrategy(
    root: Path,
    variablesProvider: HclVariablesProvider<Path> = RegexHclVariablesProvider(
        documentProvider = JVMDocumentProvider,
    ),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> {
    // This is built the same way as in the task factory, but as a separate instance.
    val workspaceProvider = JVMWorkspaceProvider(
        roots = setOf(root),
        traversalFilter = createTopLevelDotIgnoreFilter(
            roots = setOf(root),
            fs = JVMFileSystemProvider.ReadOnly,
        ).toTraversalFilter(),
    )

    // Delegates to the JVMLanguageProvider extension of the same name and passes a default
    // configuration.
    return JVMLanguageProvider.legacyHclDirectoryVariablesAndLocalsStrategy(
        fs = JVMFileSystemProvider.ReadOnly,
        workspaceProvider = workspaceProvider,
        documentProvider = JVMDocumentProvider,
        textSearchProvider = ScanTextSearchProvider.Plain(
            fileSystemProvider = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider,
        ),
        variablesProvider = variablesProvider,
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
        configuration = HclDirectoryVariablesAndLocalsStrategyConfiguration(),
    )
}
