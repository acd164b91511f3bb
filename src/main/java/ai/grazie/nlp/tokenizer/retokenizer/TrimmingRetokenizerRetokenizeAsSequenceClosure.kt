/*
 * Lazily turns each token into up to two whitespace tokens, its leading and its trailing
 * whitespace runs, each placed in the original text by offsetting from the token's start or end;
 * tokens without such runs yield nothing.
 */
package ai.grazie.nlp.tokenizer.retokenizer

import ai.grazie.nlp.tokenizer.Tokenizer
import ai.grazie.nlp.utils.checkedEndExclusive
import ai.grazie.nlp.utils.takeLastWhitespaces
import ai.grazie.nlp.utils.takeWhitespaces

/**
 * Sequence body that yields the leading and trailing whitespaces of each token as separate tokens
 *
 * @param tokens initial tokens
 */
internal class TrimmingRetokenizerRetokenizeAsSequenceClosure(
    private val tokens: Sequence<Tokenizer.Token>
) {
    fun asSequence(): Sequence<Tokenizer.Token> = sequence {
    tokens.iterator().forEach { token ->
        val leftTrim = token.token.takeWhitespaces()
        if (leftTrim.isNotEmpty()) {
            // For a token at 10..13 with two leading spaces, this gives 10..11.
            yield(Tokenizer.Token(leftTrim, token.range.start..<(token.range.start + leftTrim.length)))
        }
        val rightTrim = token.token.takeLastWhitespaces()
        if (rightTrim.isNotEmpty()) {
            yield(
                Tokenizer.Token(
                    rightTrim,
                    (token.range.checkedEndExclusive - rightTrim.length)..token.range.endInclusive
                )
            )
        }
    }
    }
}
