/*
 * Sets up the generic PSI reference provider for Java by fixing its language, its parser and the
 * token sets for reference expressions and identifiers.
 */
package ai.grazie.code.features.java

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.tree.TokenSet

/**
 * The language and document providers pass through unchanged; each instance builds its own
 * JavaPsiParser.
 */
class JavaReferenceProvider<Path : Any>(languageProvider: LanguageProvider<Path>, documentProvider: DocumentProvider<Path, *>)
  : PsiReferenceProvider<Path>(
  languageProvider = languageProvider,
  documentProvider = documentProvider,
  language = Language.java,
  expressionElements = TokenSet.create(JavaElementType.REFERENCE_EXPRESSION),
  identifierElements = TokenSet.create(JavaTokenType.IDENTIFIER),
  psiParser = JavaPsiParser()
)
