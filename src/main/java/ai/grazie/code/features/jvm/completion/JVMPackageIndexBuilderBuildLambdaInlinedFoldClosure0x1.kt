/*
 * Folds emitted (file, package) pairs into the map held by a shared AtomicReference, storing each
 * pair under its file, so a file seen twice keeps its last package.
 */
package ai.grazie.code.features.jvm.completion

import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.FlowCollector

class JVMPackageIndexBuilderBuildLambdaInlinedFoldClosure0x1<T: MutableMap<Path, String>>(private val accumulator: AtomicReference<T?>): FlowCollector<Pair<Path, String>> {
  override suspend fun emit(value: Pair<Path, String>) {
    run {
      val acc = accumulator.get() as T
      val (file, pkg) = value
      acc[file] = pkg
      accumulator.set(acc)
    }
  }
}
