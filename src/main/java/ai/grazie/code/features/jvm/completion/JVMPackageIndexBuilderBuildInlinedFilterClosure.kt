/*
 * Wraps a flow of paths and forwards, in upstream order, only paths the JVM language provider
 * classifies as a listed language; each collect collects the source again.
 */
package ai.grazie.code.features.jvm.completion

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import java.nio.file.Path
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Re-emits only the Java and Kotlin source files, for the package index builder
class JVMPackageIndexBuilderBuildInlinedFilterClosure(private val source: Flow<Path>) : Flow<Path> {
  override suspend fun collect(collector: FlowCollector<Path>) {
    source.collect { file ->
      if (JVMLanguageProvider.language(file) in JVM_LANGUAGES) collector.emit(file)
    }
  }

  private companion object {
    /**
     * Membership is an exact set lookup, so any other language result drops the path.
     */
    val JVM_LANGUAGES = setOf(Language.java, Language.kotlin, Language.kotlinScript)
  }
}
