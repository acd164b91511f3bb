/*
 * Provides TypeScript references by configuring the generic PsiReferenceProvider. It uses the
 * TypeScript language key and a TxPsiParser. Reference-expression elements count as references,
 * and identifier tokens count as names.
 */
package ai.grazie.code.features.typescript

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider

import fleet.com.intellij.javascript.TxPsiParser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.TokenSet

/**
 * The class adds no members of its own and passes its providers and Path type straight to the base
 * class.
 */
class TypescriptReferenceProvider<Path>(
	languageProvider: LanguageProvider<Path>,
	documentProvider: DocumentProvider<Path, *>,
) : PsiReferenceProvider<Path>(
	languageProvider = languageProvider,
	documentProvider = documentProvider,
	langKey = Language.typeScript,
	referenceNodeTypes = TokenSet.create(JSElementTypes.REFERENCE_EXPRESSION),
	identifierNodeTypes = TokenSet.create(JSTokenTypes.IDENTIFIER),
	parser = TxPsiParser()
)
