package ai.grazie.nlp.tokenizer.retokenizer

import ai.grazie.nlp.tokenizer.Tokenizer

/** Orders tokens by where they start. */
internal class RetokenizerTokenizeInlinedSortedByClosure : Comparator<Tokenizer.Token> {
    /**
     * Only start positions are compared, so tokens starting together compare equal whatever their
     * ends.
     */
    override fun compare(a: Tokenizer.Token, b: Tokenizer.Token): Int = a.range.first.compareTo(b.range.first)
}
