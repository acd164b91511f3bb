package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.textAsStr
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.python.PyElementTypes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * The imports of a Python file, read from its syntax tree. `import a.b` gives (["a", "b"], null);
 * `from a.b import c` gives (["a", "b"], "c"); `from a import *` gives (["a"], null). The dots of a
 * relative import stay as the first segment: `from ..p import c` gives (["..", "p"], "c").
 */
class PsiPythonImportsProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val languageProvider: LanguageProvider<Path>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : ImportsProvider<Path> {
    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == Language.python

    override suspend fun collectImports(path: Path): Flow<ImportedQualifiedName> {
        val root = syntaxNodeProvider.parse(path) ?: return emptyFlow()
        // descendants reaches imports at any depth, including those inside functions and classes.
        return root.descendants().flatMap { node ->
            when (node.type) {
                PyElementTypes.IMPORT_STATEMENT -> node.importElements().map { ImportedQualifiedName(it, null) }
                PyElementTypes.FROM_IMPORT_STATEMENT -> fromImport(node)
                else -> emptySequence()
            }
        }.toList().asFlow()
    }

    /** The dotted name of each import element, without its `as` alias. */
    private fun SyntaxNode.importElements(): Sequence<List<String>> =
        children().filter { it.type == PyElementTypes.IMPORT_ELEMENT }
            .map { element -> dotted(element.textAsStr.substringBefore(" as ").replace(Regex("\\s"), "")) }

    private fun fromImport(node: SyntaxNode): Sequence<ImportedQualifiedName> {
        // `import` is matched only as a whole word, so `from importlib import x` gives the module
        // "importlib". Only the first match splits, and (?U) makes \w match Unicode word
        // characters.
        val module = node.textAsStr.removePrefix("from").split(Regex("(?U)(?<!\\w)import(?!\\w)"), 2).first()
            .replace(Regex("\\s"), "")
        val dots = module.takeWhile { it == '.' }
        // `from . import x` gives the source ["."]: the module after the dots is empty and adds no
        // segment.
        val source = listOfNotNull(dots.ifEmpty { null }) + dotted(module.removePrefix(dots))
        val names = node.importElements().map { it.joinToString(".") }.toList()
        // A from-import without import elements, as with a star, gives one name with a null
        // member.
        return if (names.isEmpty()) sequenceOf(ImportedQualifiedName(source, null))
        else names.asSequence().map { ImportedQualifiedName(source, it) }
    }

    /**
     * Empty segments are dropped, so an empty name gives an empty list.
     */
    private fun dotted(name: String): List<String> = name.split('.').filter { it.isNotEmpty() }
}
