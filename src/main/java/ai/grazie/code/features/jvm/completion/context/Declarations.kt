package ai.grazie.code.features.jvm.completion.context

import com.intellij.platform.syntax.SyntaxElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants

/**
 * The top-level declarations of a parsed file, each as its text with the bodies of its functions
 * cut down to `{ ... }`: what a file declares, without how.
 */
internal fun declarationTexts(
    file: SyntaxNode,
    declarationTypes: Set<SyntaxElementType>,
    functionTypes: Set<SyntaxElementType>,
    bodyTypes: Set<SyntaxElementType>,
): List<String> = file.children().filter { it.type in declarationTypes }.map { declaration ->
    val bodies = declaration.descendants { it.type !in bodyTypes }
        .filter { it.type in bodyTypes && it.parent()?.type in functionTypes }
        .toList()
    // Example: a declaration at offset 100 with text `fun f() { x }` and a body at 108..113 gives
    // `fun f() { ... }`.
    buildString {
        var from = declaration.startOffset.toInt()
        val text = declaration.text
        val base = declaration.startOffset.toInt()
        // Bodies must come in increasing offset order and not overlap, or a range would run
        // backwards.
        for (body in bodies) {
            append(text, from - base, body.startOffset.toInt() - base)
            append("{ ... }")
            from = body.endOffset.toInt()
        }
        append(text, from - base, text.length)
    }
}.toList()
