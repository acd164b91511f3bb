/*
 * Groups what one language needs for symbol-name work: its Language value, a parser factory, and
 * three factories that each take the same language, document and syntax-node providers over Path
 * to build a symbol collector, a reference provider or a local resolver.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.LocalResolveProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.model.SymbolCollector
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.nio.file.Path

/**
 * As a data class, equality and hashing compare the factory lambdas by reference, so copies built
 * from separate lambdas differ.
 */
data class SymbolNameLanguageSupport(
    val language: Language,
    val parserFactory: () -> Parser,
    val symbolCollectorFactory: (LanguageProvider<Path>, DocumentProvider<Path, *>, SyntaxNodeProvider<Path>) -> SymbolCollector<Path>,
    val everyReferenceProviderFactory: (LanguageProvider<Path>, DocumentProvider<Path, *>, SyntaxNodeProvider<Path>) -> ReferenceProvider<Path, SyntaxNode>,
    val localResolveProviderFactory: (LanguageProvider<Path>, DocumentProvider<Path, *>, SyntaxNodeProvider<Path>) -> LocalResolveProvider<Path, Long>,
)
