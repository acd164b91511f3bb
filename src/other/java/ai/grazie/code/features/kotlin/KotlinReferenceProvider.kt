/*
 * Configures the same generic PSI reference provider for Kotlin, supplying the Kotlin language,
 * the Kotlin reference-expression node type, the identifier token type and a Kotlin parser.
 */
package ai.grazie.code.features.kotlin

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider

import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.TokenSet
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Each TokenSet names a single type; the Path type parameter and both providers are forwarded to
 * the base class unchanged.
 */
@OptIn(InternalApi::class)
internal class KotlinReferenceProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>
) : PsiReferenceProvider<Path>(
    languageProvider = languageProvider,
    documentProvider = documentProvider,
    language = Language.kotlin,
    referenceTypes = TokenSet.create(KtNodeTypes.REFERENCE_EXPRESSION),
    identifierTypes = TokenSet.create(KtTokens.IDENTIFIER),
    psiParser = KotlinPsiParser() as FleetPsiParser,
)
