/*
 * Sits between an upstream collect and a downstream FlowCollector and lets through only paths
 * whose language belongs to the Kotlin completion set.
 */
package ai.grazie.code.features.kotlin.completion.context.path

import ai.grazie.code.files.model.LanguageSet
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards to [downstream] only the values whose language is Kotlin.
 */
class LanguageFilteringCollector<Path>(private val downstream: FlowCollector<Path>, private val outer : KotlinImportedPathCollector<Path>) : FlowCollector<Path> {
    override suspend fun emit(value: Path) {
        val langs = LanguageSet.Completion.Jet.kotlin
        // The language comes from the owning collector's languageProvider, and any value outside
        // the set is dropped silently.
        if (langs.contains(outer.languageProvider.language(value)))
            downstream.emit(value)
    }
}
