/*
 * Adapts CommonSymbolCollector to Go by overriding its language and three predicates: identifier
 * tokens, ignored nodes and matched declarations. The ignored and matched sets live in the
 * companion object, so every instance shares one copy of each.
 */
package ai.grazie.code.features.go.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import fleet.com.goide.GoTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

class GoSymbolCollector<Path: Any>(
  languageProvider: LanguageProvider<Path>,
  documentProvider: DocumentProvider<Path, *>,
  syntaxNodeProvider: SyntaxNodeProvider<Path>
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {
  override val language: Language = Language.go

  override fun isIdentifier(node: SyntaxNode): Boolean = node.type == GoTypes.IDENTIFIER

  override fun isIgnored(node: SyntaxNode): Boolean = node.elementTypeIn(ignoredTypes)

  override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchedTypes)

  companion object {
    // isIgnored returns true for import declarations, the package clause and any BLOCK node.
    private val ignoredTypes: TokenSet = TokenSet.create(
      GoTypes.IMPORT_DECLARATION,
      GoTypes.PACKAGE_CLAUSE,
      GoTypes.BLOCK
    )

    // This set differs from GoLocalResolveProvider's. It matches fields, methods and method specs,
    // and it leaves out variables, constants and parameters.
    private val matchedTypes: TokenSet = TokenSet.create(
      GoTypes.FIELD_DEFINITION,
      GoTypes.FUNCTION_DECLARATION,
      GoTypes.SPEC_TYPE,
      GoTypes.METHOD_DECLARATION,
      GoTypes.METHOD_SPEC
    )
  }
}
