/*
 * Adapts CommonLocalResolveProvider to Go by overriding its language and three node predicates.
 * Each predicate only checks a node's element type. Two of them test against TokenSets held in the
 * companion object, which every instance shares.
 */
package ai.grazie.code.features.go.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import fleet.com.goide.GoFileElementType
import fleet.com.goide.GoTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

class GoLocalResolveProvider<Path: Any, Document>(
  languageProvider: LanguageProvider<Path>,
  documentProvider: DocumentProvider<Path, Document>,
  syntaxNodeProvider: SyntaxNodeProvider<Path>
) : CommonLocalResolveProvider<Path, Document>(
  languageProvider,
  documentProvider,
  syntaxNodeProvider
) {
  override val language: Language = Language.go

  /**
   * Only IDENTIFIER tokens qualify, by comparing node.type directly instead of going through
   * elementTypeIn.
   */
  override fun isIdentifier(node: SyntaxNode): Boolean = node.type == GoTypes.IDENTIFIER

  override fun isScopeDefinition(node: SyntaxNode): Boolean =
    node.elementTypeIn(scopeDefinitionElementTypes)

  override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchNodeTypes)

  companion object {
    // The file node, BLOCK nodes and STRUCT_TYPE nodes are the only types that isScopeDefinition
    // accepts.
    private val scopeDefinitionElementTypes: TokenSet = TokenSet.create(
      GoFileElementType,
      GoTypes.BLOCK,
      GoTypes.STRUCT_TYPE
    )

    // Matches variable, constant, parameter, function and type-spec definitions.
    // METHOD_DECLARATION is not in this set.
    private val matchNodeTypes: TokenSet = TokenSet.create(
      GoTypes.VAR_DEFINITION,
      GoTypes.CONST_DEFINITION,
      GoTypes.PARAM_DEFINITION,
      GoTypes.FUNCTION_DECLARATION,
      GoTypes.SPEC_TYPE
    )
  }
}
