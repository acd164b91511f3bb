package ai.grazie.code.features.java.completion

import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Re-emits the source files through the filtering collector used by the package index builder
class JavaPackageIndexBuilderBuildInlinedFilterClosure(private val source: Flow<File>) : Flow<File> {
  /**
   * Collection is lazy: nothing is read from the source until a terminal operator calls this, and
   * each call collects the source again.
   */
  override suspend fun collect(collector: FlowCollector<File>) {
    source.collect(JavaPackageIndexBuilderBuildInlinedFilterClosure1x2(collector))
  }
}
