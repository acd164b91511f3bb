/*
 * Configures the generic PSI reference provider for JavaScript: it supplies the language, the
 * reference-expression node type, the identifier token type and a JSX-capable parser, and passes
 * the language and document providers through unchanged.
 */
package ai.grazie.code.features.javascript

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider

import fleet.com.intellij.javascript.JsxPsiParser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.TokenSet

/**
 * Adds no members of its own; each instance creates its own parser, cast to the FleetPsiParser
 * type the base constructor takes.
 */
@OptIn(InternalApi::class)
internal class JavascriptReferenceProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>
) : PsiReferenceProvider<Path>(
    languageProvider = languageProvider,
    documentProvider = documentProvider,
    language = Language.javaScript,
    referenceTypes = TokenSet.create(JSElementTypes.REFERENCE_EXPRESSION),
    identifierTypes = TokenSet.create(JSTokenTypes.IDENTIFIER),
    psiParser = JsxPsiParser() as FleetPsiParser,
)
