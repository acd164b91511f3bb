package ai.grazie.nlp.tokenizer.retokenizer

import ai.grazie.nlp.tokenizer.NonDestructiveTokenizer
import ai.grazie.nlp.tokenizer.Tokenizer

/** Splits the leading and trailing whitespace off each token of [tokenizer] into tokens of their own. */
class TrimmingRetokenizer(tokenizer: NonDestructiveTokenizer) : Retokenizer(tokenizer) {
    /**
     * The text is not read here: the result depends on the tokens alone.
     */
    override fun retokenize(text: CharSequence, tokens: List<Tokenizer.Token>): List<Tokenizer.Token> =
        retokenizeAsSequence(tokens.asSequence()).toList()

    /**
     * Gives the same tokens as retokenize, for callers that already hold a sequence.
     */
    fun retokenizeAsSequence(tokens: Sequence<Tokenizer.Token>): Sequence<Tokenizer.Token> =
        TrimmingRetokenizerRetokenizeAsSequenceClosure(tokens).asSequence()
}
