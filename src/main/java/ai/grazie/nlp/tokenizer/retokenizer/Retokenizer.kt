package ai.grazie.nlp.tokenizer.retokenizer

import ai.grazie.nlp.tokenizer.NonDestructiveTokenizer
import ai.grazie.nlp.tokenizer.Tokenizer
import ai.grazie.nlp.utils.checkedEndExclusive
import ai.grazie.nlp.utils.inside
import ai.grazie.nlp.utils.intersects
import ai.grazie.nlp.utils.startExclusive
import ai.grazie.text.Text
import ai.grazie.utils.IteratorWithCurrent
import ai.grazie.utils.PrependableIterator

/**
 * Base class for tokenizers that works over another ones.
 * Contains utility methods for merging results of the initial tokenizer and the new one
 *
 * @param tokenizer - initial (existing) tokenizer
 */
abstract class Retokenizer(protected open val tokenizer: NonDestructiveTokenizer) : NonDestructiveTokenizer {
    /**
     * Process already tokenized results
     *
     * @param text - original text
     * @param tokens - tokens, retrieved by the initial tokenizer
     * @return list of tokens, retokenized with local rules
     */
    abstract fun retokenize(text: CharSequence, tokens: List<Tokenizer.Token>): List<Tokenizer.Token>

    /**
     * The main method for tokenization.
     *
     * 1. Tokenize with initial tokenizer
     * 2. Retokenize initial tokens with local rules
     * 3. Merge results of initial and new tokenizers
     *
     * @param text text to tokenize
     */
    override fun tokenize(text: Text): List<Tokenizer.Token> {
        // The initial tokens are kept and merged with the retokenized ones rather than being
        // replaced by them.
        val textTokens = tokenizer.tokenize(text)
        // The merge walks both lists once, front to back, so the retokenized tokens must be
        // ordered by position before merging.
        val retokenized = retokenize(text, textTokens).sortedWith(RetokenizerTokenizeInlinedSortedByClosure())

        return merge(text, textTokens, retokenized)
    }

    /**
     * Creates a new sequence of tokens merging
     *
     * @param text original text
     * @param initialTokens initial sequence of tokens
     * @param retokenizedTokens the sequence of tokens after retokenization
     * @return an updated sequence with retokenized tokens
     */
    protected fun mergeSequences(
        text: CharSequence,
        initialTokens: Sequence<Tokenizer.Token>,
        retokenizedTokens: Sequence<Tokenizer.Token>
    ): Sequence<Tokenizer.Token> {
        val retokenized = IteratorWithCurrent(retokenizedTokens.iterator())
        // With no retokenized tokens there is nothing to merge, and the initial tokens are
        // returned unchanged.
        if (retokenized.done()) {
            return initialTokens
        }
        retokenized.advance()

        // Prepending lets the unconsumed tail of a split token be compared again with the next
        // retokenized token.
        val tokens = PrependableIterator(initialTokens.iterator())

        return sequence {
            while (tokens.hasNext()) {
                val token = tokens.next()

                if (retokenized.done()) {
                    yield(token)
                    continue
                }

                val retoken = retokenized.current()

                if (token.range intersects retoken.range) {
                    if (token.range.start > retoken.range.start) {
                        when {
                            // This token lies inside a retokenized token that was already yielded
                            // when an earlier token reached it, so it is dropped.
                            token.range.endInclusive < retoken.range.endInclusive -> Unit
                            // This token ends exactly where the current retokenized token ends, so
                            // that retokenized token is fully consumed.
                            token.range.endInclusive == retoken.range.endInclusive -> retokenized.advance()
                            token.range.endInclusive > retoken.range.endInclusive -> {
                                val prePart = retoken.range.endInclusive..token.range.startExclusive // exclusive here, take less chars
                                // The part of the token after the retokenized token is pushed back
                                // so later retokenized tokens can still split it.
                                val retokenizedPart = retoken.range.checkedEndExclusive..token.range.endInclusive
                                if (!prePart.isEmpty()) {
                                    yield(Tokenizer.Token(text.substring(prePart), prePart))
                                }
                                if (!retokenizedPart.isEmpty()) {
                                    tokens.prepend(Tokenizer.Token(text.substring(retokenizedPart), retokenizedPart))
                                }
                                retokenized.advance()
                            }
                        }
                    } else if (retoken.range.inside(token.range)) {
                        // The token is split into head, retokenized token and tail; e.g. token
                        // 0..9 with retoken 3..5 gives 0..2, 3..5 and 6..9.
                        val prePart = token.range.start..<retoken.range.start
                        val retokenizedPart = retoken.range
                        val postPart = retoken.range.checkedEndExclusive..token.range.endInclusive

                        // The tail is prepended rather than yielded, so the next retokenized token
                        // can split it further.
                        if (!postPart.isEmpty()) {
                            tokens.prepend(Tokenizer.Token(text.substring(postPart), postPart))
                        }

                        yieldAll(
                            listOf(prePart, retokenizedPart)
                                .filterNot { it.isEmpty() }
                                .map { Tokenizer.Token(text.substring(it), it) }
                        )

                    } else if (retoken.range.endInclusive !in token.range && retoken.range.start in token.range) {
                        val prePart = token.range.start..<retoken.range.start
                        val postPart = retoken.range

                        yieldAll(
                            listOf(prePart, postPart)
                                .filterNot { it.isEmpty() }
                                .map { Tokenizer.Token(text.substring(it), it) })
                    } else {
                        // Any other overlap breaks the ordering this merge relies on, so it fails
                        // loudly.
                        error("Unexpected situation, current: ${retoken.range} and initial: ${token.range}")
                    }
                } else {
                    // The retokenized token lies entirely before this token, so it is skipped and
                    // the same token is checked against the next one.
                    if (token.range.start > retoken.range.endInclusive) {
                        retokenized.advance()
                        tokens.prepend(token)
                    } else {
                        // The token ends before the current retokenized token begins, so it passes
                        // through unchanged.
                        yield(token)
                    }
                }
            }
        }
    }

    /**
     * Merge initial tokens with retokenized ones
     *
     * @param text original text
     * @param initialTokens tokens retrieved by the original tokenizer
     * @param retokenizedTokens tokens after retokenization
     */
    protected fun merge(
        text: CharSequence,
        initialTokens: List<Tokenizer.Token>,
        retokenizedTokens: List<Tokenizer.Token>
    ) = mergeSequences(text, initialTokens.asSequence(), retokenizedTokens.asSequence()).toList()
}
