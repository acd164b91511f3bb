/*
 * Holds the two limits for the directory repomap strategy and turns each one into the
 * configuration of the component that uses it.
 */
package ai.grazie.code.features.repomap.completion.context.strategy

import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy

data class DirectoryRepomapStrategyConfiguration(
    val currentFileLengthLimit: Int = 65_536,
    val fileSizeLimit: Long = 1024 * 100,
) {
    /**
     * currentFileLengthLimit defaults to 65,536 and goes only to the common strategy
     * configuration.
     */
    fun getCommonStrategyConfiguration() = ContextCollectionStrategy.Configuration(currentFileLengthLimit)
    /**
     * fileSizeLimit defaults to 1024 * 100 = 102,400 as a Long and goes only to the path
     * collector.
     */
    fun getPathCollectorConfiguration() = PathCollector.Configuration(fileSizeLimit)
}
