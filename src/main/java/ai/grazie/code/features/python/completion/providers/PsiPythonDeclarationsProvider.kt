/*
 * Renders a Python file's declarations from its syntax tree as outline text. declaration recurses
 * from the root's children: a function becomes its header plus `...`, a class its header plus
 * indented members, and an assignment its trimmed text. Other nodes are skipped, and a file that
 * does not parse gives an empty flow.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Declarations read from the syntax tree: a function gives its header (decorators, signature) with
 * `...` for the body; a class gives its header and, indented, its own declarations; a module-level or
 * class-level assignment gives its statement text.
 */
class PsiPythonDeclarationsProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PythonDeclarationsProvider<Path> {
    override suspend fun collectDeclarations(
        path: Path,
        options: PythonDeclarationsProvider.DeclarationOptions,
    ): Flow<String> {
        val root = syntaxNodeProvider.parse(path) ?: return emptyFlow()
        // The whole outline is built eagerly before the flow is returned, so collecting the flow
        // does no parsing.
        return root.children().mapNotNull { declaration(it, options, "") }.toList().asFlow()
    }

    private fun declaration(node: SyntaxNode, options: PythonDeclarationsProvider.DeclarationOptions, indent: String): String? {
        val names = when (node.type) {
            PyElementTypes.CLASS_DECLARATION, PyElementTypes.FUNCTION_DECLARATION ->
                listOfNotNull(node.findFirstChild(PyTokenTypes.IDENTIFIER)?.text?.toString())
            PyElementTypes.ASSIGNMENT_STATEMENT ->
                node.children().filter { it.type == PyElementTypes.TARGET_EXPRESSION }.map { it.text.toString() }.toList()
            else -> return null
        }
        // A declaration counts as private only when every name it binds starts with `_` and does
        // not end with `__`. So `_x` is dropped and `__init__` is kept, an assignment with any
        // public target is kept, and a node whose names are empty is kept.
        if (!options.includePrivate && names.isNotEmpty() && names.all { it.startsWith("_") && !it.endsWith("__") }) return null
        // Without a STATEMENT_LIST child, as with an assignment, the node's own trimmed text is
        // the whole result.
        val body = node.findFirstChild(PyElementTypes.STATEMENT_LIST)
            ?: return indent + node.text.toString().trim()
        // The header is the node text up to the body's start offset, so it keeps decorators and
        // the signature up to its colon, e.g. `def f(x):`.
        val header = indent + node.text.subSequence(0, (body.startOffset - node.startOffset).toInt()).toString().trimEnd()
        if (node.type == PyElementTypes.FUNCTION_DECLARATION) return "$header ..."
        val members = body.children().mapNotNull { declaration(it, options, "$indent    ") }.toList()
        // A class with no kept members still gets an indented `...`, so its outline keeps a body
        // under the header.
        return (listOf(header) + members.ifEmpty { listOf("$indent    ...") }).joinToString("\n")
    }
}
