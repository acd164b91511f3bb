/*
 * Sits between a source flow and its downstream collector, checking each file's language at the
 * moment it is emitted.
 */
package ai.grazie.code.features.kotlin.completion

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language

import java.io.File

import kotlinx.coroutines.flow.FlowCollector

// Passes on only files whose language is Kotlin or Kotlin script.
internal class KotlinPackageIndexBuilderBuildFilterCollector(
    private val downstream: FlowCollector<File>
) : FlowCollector<File> {
    override suspend fun emit(value: File) {
        val languages = listOf(Language.kotlin, Language.kotlinScript)
        val language = JVMLanguageProvider.language(value)
        // Files of any other language are dropped with no error, so downstream may receive fewer
        // items than were emitted.
        when (language in languages) {
            true -> downstream.emit(value)
            else -> {
            }
        }
    }
}
