/*
 * Specialises the generic PSI reference provider for Python and adds no members of its own.
 */
package ai.grazie.code.features.python

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider

import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.com.jetbrains.python.PythonPsiParser

/**
 * Fixes the language to Python, passes one-entry token sets for REFERENCE_EXPRESSION elements and
 * IDENTIFIER tokens, and creates a new PythonPsiParser for each instance.
 */
public class PythonReferenceProvider<T>(
	languageProvider: LanguageProvider<T>,
	documentProvider: DocumentProvider<T, *>
) : PsiReferenceProvider<T>(
	languageProvider,
	documentProvider,
	Language.python,
	TokenSet.create(PyElementTypes.REFERENCE_EXPRESSION),
	TokenSet.create(PyTokenTypes.IDENTIFIER),
	PythonPsiParser()
) {
}
