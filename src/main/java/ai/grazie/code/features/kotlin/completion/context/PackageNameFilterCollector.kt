package ai.grazie.code.features.kotlin.completion.context

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that filters declarations by package name.
 * Only emits declarations that match the expected package.
 */
class PackageNameFilterCollector<T>(
  private val downstream: FlowCollector<T>,
  private val resolver: KotlinImportsResolver<T>,
  private val packagePath: String,
) : FlowCollector<T> {

  /**
   * Equality is exact, so a declaration in a subpackage of packagePath is dropped. A null package
   * name never matches.
   */
  override suspend fun emit(value: T) {
    val packageName = resolver.packageProvider.getPackageName(value)
    if (packageName == packagePath) {
      downstream.emit(value)
    }
  }
}
