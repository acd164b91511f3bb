package ai.grazie.nlp.tokenizer.sequence

import ai.grazie.nlp.tokenizer.Tokenizer
import ai.grazie.text.Text

/** A tokenizer that reads the text as a lazy sequence of characters. */
interface SequenceTokenizer : Tokenizer {
    fun tokenizeAsSequence(text: Sequence<Char>): Sequence<Tokenizer.Token>

    /**
     * Feeds the text in one character at a time and collects every token into a list.
     */
    override fun tokenize(text: Text): List<Tokenizer.Token> = tokenizeAsSequence(text.asSequence()).toList()
}
