package ai.grazie.nlp.tokenizer

import ai.grazie.text.Text

/** Splits a text into tokens, each with its position in the text. */
interface Tokenizer {
    /**
     * Each token's range indexes into the given text, in the order the tokens come out.
     */
    fun tokenize(text: Text): List<Token>

    /** A token and the positions of the text it covers. */
    data class Token(val token: String, val range: IntRange)
}

/** A tokenizer whose tokens together cover the whole text: no character is dropped. */
fun interface NonDestructiveTokenizer : Tokenizer
