/*
 * Builds a repo map from the project's import relationships. It merges the Java and Kotlin ignore
 * patterns into one regex, takes a workspace snapshot that skips matching paths, and picks the
 * import resolution mode from the command-line option.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.java.cli.completion.context.javaPathsToIgnore
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinPathsToIgnore
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.imports.ImportsMode
import ai.jetbrains.code.features.repomap.cli.imports.buildRepoMapOnImports
import com.github.ajalt.clikt.parameters.options.option
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

class RepoMapOnImportsCommand : RepoMapCommand("repomap-on-imports") {
  private val importsMode by
    option("--imports-mode", help = "Imports resolution mode: search or symbol-index")

  override suspend fun buildRepoMap(cs: CoroutineScope): RepoMap<Path, *> {
    // Each pattern is wrapped in its own group before the "|" join, so an alternation inside one
    // pattern stays contained; for example "a|b" and "c" become "(a|b)|(c)".
    val pathsToIgnore = Regex(
      listOf(javaPathsToIgnore, kotlinPathsToIgnore).joinToString("|") { "(${it.pattern})" }
    )
    val snapshot = buildWorkspaceSnapshot(project, pathsToIgnore)
    // Case is ignored and a missing option means search, so "Symbol-Index" selects SymbolIndex,
    // while an unrecognised value such as "foo" falls back to Search without an error.
    val mode = when ((importsMode ?: "search").lowercase()) {
      "search" -> ImportsMode.Search
      "symbol" -> ImportsMode.SymbolIndex
      "symbolindex" -> ImportsMode.SymbolIndex
      "index" -> ImportsMode.SymbolIndex
      "symbol-index" -> ImportsMode.SymbolIndex
      else -> ImportsMode.Search
    }
    return buildRepoMapOnImports(project, snapshot, cs, mode = mode)
  }
}
