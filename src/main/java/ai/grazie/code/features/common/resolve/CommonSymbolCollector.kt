/*
 * Collects symbol definitions from one file's syntax tree. The file is read and parsed, then
 * walked parent before children, while subclasses decide which nodes are identifiers, which
 * subtrees to skip and which nodes define a symbol. A file whose text or tree is missing yields an
 * empty list.
 */
package ai.grazie.code.features.common.resolve

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.insight.model.SymbolCollector
import ai.grazie.code.insight.model.SymbolDefinition
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children

/**
 * Shared symbol collection over a syntax tree: ignored subtrees are skipped, and every matched node
 * with a direct identifier child defines that identifier's name at the identifier's start offset.
 */
abstract class CommonSymbolCollector<Path : Any>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : SymbolCollector<Path> {
    abstract val language: Language

    abstract fun isIdentifier(node: SyntaxNode): Boolean

    abstract fun isIgnored(node: SyntaxNode): Boolean

    abstract fun matches(node: SyntaxNode): Boolean

    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == language

    override suspend fun collectSymbols(path: Path): List<SymbolDefinition> {
        val text = documentProvider.textByPath(path) ?: return emptyList()
        val root = syntaxNodeProvider.parse(path) ?: return emptyList()
        val result = mutableListOf<SymbolDefinition>()
        collect(root, text, result)
        return result
    }

    private fun collect(node: SyntaxNode, text: String, result: MutableList<SymbolDefinition>) {
        // An ignored node cuts off its whole subtree, so nothing inside it is recorded, even a
        // matching node.
        if (isIgnored(node)) return
        if (matches(node)) {
            // Only the first direct identifier child counts, and a matched node without one adds
            // nothing; its children are still walked, so nested definitions are found too.
            node.children().firstOrNull { isIdentifier(it) }?.let {
                result.add(SymbolDefinition(text.substring(it.startOffset.toInt(), it.endOffset.toInt()), it.startOffset.toInt()))
            }
        }
        node.children().forEach { collect(it, text, result) }
    }
}
