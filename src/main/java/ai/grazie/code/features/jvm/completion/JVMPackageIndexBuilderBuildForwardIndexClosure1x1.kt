/*
 * Turns a list of paths into a flow of (path, package name) pairs: it asks the language provider
 * for each file's language, then asks the Java or Kotlin package provider for that file's package.
 */
package ai.grazie.code.features.jvm.completion

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import java.nio.file.Path
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// Emits (file, package) pairs for Java and Kotlin files whose package name could be resolved
internal class JVMPackageIndexBuilderBuildForwardIndexClosure1x1 : suspend (List<Path>) -> Flow<Pair<Path, String>> {
  /**
   * Nothing runs until the returned flow is collected. Pairs come out in input-list order, at most
   * one per path.
   */
  override suspend fun invoke(files: List<Path>): Flow<Pair<Path, String>> = flow {
    files.forEach { file ->
      JVMLanguageProvider.language(file)
        .let { language ->
          when (language) {
            Language.java -> JVMPackageIndexBuilder.javaPackageProvider.getPackageName(file)
            Language.kotlin, Language.kotlinScript -> JVMPackageIndexBuilder.kotlinPackageProvider.getPackageName(file)
            else -> null
          }
        }
        ?.let { pkg -> emit(Pair(file, pkg)) }
    }
  }
}
