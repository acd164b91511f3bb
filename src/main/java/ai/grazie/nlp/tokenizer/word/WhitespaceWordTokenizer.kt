/*
 * Gathers non-whitespace characters into a word and emits it at whitespace or at the end.
 */
package ai.grazie.nlp.tokenizer.word

import ai.grazie.nlp.tokenizer.Tokenizer
import ai.grazie.nlp.tokenizer.sequence.SequenceTokenizer

/** The runs of non-whitespace characters, whitespace dropped. */
object WhitespaceWordTokenizer : SequenceTokenizer {
    override fun tokenizeAsSequence(text: Sequence<Char>): Sequence<Tokenizer.Token> = sequence {
        val word = StringBuilder()
        // Counts every character, whitespace too, so a word ending before position p covers p -
        // length until p. In "ab cd" the space at 2 emits ab as 0 until 2.
        var position = 0
        for (c in text) {
            if (c.isWhitespace()) {
                if (word.isNotEmpty()) yield(Tokenizer.Token(word.toString(), position - word.length until position))
                word.clear()
            } else {
                word.append(c)
            }
            position++
        }
        if (word.isNotEmpty()) yield(Tokenizer.Token(word.toString(), position - word.length until position))
    }
}
