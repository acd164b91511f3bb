/*
 * Presents a file flow filtered to Kotlin sources, doing no work until it is collected.
 */
package ai.grazie.code.features.kotlin.completion

import java.io.File

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every collect call re-runs the source through a fresh filter wrapper around the caller's
 * collector.
 */
internal class KotlinPackageIndexBuilderBuildInlinedFilterClosure(private val source: Flow<File>) : Flow<File> {
    override suspend fun collect(collector: FlowCollector<File>) = source.collect(
        KotlinPackageIndexBuilderBuildFilterCollector(collector)
    )
}
