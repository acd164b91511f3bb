/*
 * Bridges the platform syntax parser to fleet SyntaxNode trees. asParser runs a FleetPsiParser
 * through the library parse function. It then converts the resulting SyntaxTreeNode by a recursive
 * copy that gives every node the parser's one language.
 */
package ai.grazie.code.insight.psi.fleet

import ai.grazie.code.insight.psi.Parser

import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.tree.SyntaxTreeNode
import com.intellij.platform.syntax.tree.parse as parseTree

import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * A Parser that runs this PSI parser's lexer and parser over the text.
 */
fun FleetPsiParser.asParser(): Parser {
    val psiParser = this
    return Parser { input, cancellationProvider ->
        parseTree(
            input,
            { psiParser.createLexer() },
            { psiParser.parse(it) },
            psiParser.whitespaces,
            psiParser.comments,
            psiParser.language,
            { sequenceOf(psiParser.language) },
            cancellationProvider,
            null
        ).asFleetSyntaxNode { psiParser.language }
    }
}

/**
 * Copies a parsed tree into SyntaxNodes, all of the language languageOf gives.
 */
fun SyntaxTreeNode.asFleetSyntaxNode(languageOf: () -> SyntaxLanguage): SyntaxNode = toSyntaxNode(null, languageOf())

/**
 * Offsets are widened to Long for SyntaxNode, and every node shares the file text. Children are
 * built in a lambda that receives the new node, so each child can name it as its parent.
 */
private fun SyntaxTreeNode.toSyntaxNode(parent: SyntaxNode?, language: SyntaxLanguage): SyntaxNode =
    SyntaxNode(type, language, startOffset.toLong(), endOffset.toLong(), fileText, parent) { node ->
        children.map { it.toSyntaxNode(node, language) }
    }
