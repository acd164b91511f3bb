package ai.grazie.nlp.tokenizer.word

import ai.grazie.nlp.tokenizer.Tokenizer
import ai.grazie.nlp.tokenizer.sequence.SequenceTokenizer
import ai.grazie.nlp.tokenizer.utils.splitToken
import ai.grazie.nlp.utils.CharUtils
import ai.grazie.utils.normalizeAccents

/**
 * A basic tokenizer with customizable options for lowercase conversion and accent normalization.
 *
 * The [BasicWordTokenizer] class is responsible for tokenizing text by splitting it on whitespace and punctuation.
 * It offers optional lowercase conversion and accent normalization features.
 *
 * @param toLowerCase Specifies whether the input text should be converted to lowercase during tokenization.
 * @param shouldNormalizeAccentLetters Specifies whether accents in letters should be normalized during tokenization.
 */
public class BasicWordTokenizer(
    private val toLowerCase: Boolean,
    private val shouldNormalizeAccentLetters: Boolean
) : SequenceTokenizer {
    override fun tokenizeAsSequence(text: Sequence<Char>): Sequence<Tokenizer.Token> {
        return sequence {
            // Cleaning drops NUL, U+FFFD and control characters and turns every other whitespace
            // char into a plain space, so the whitespace split below sees one separator kind.
            val mText = cleanText(text)
            val origTokens = WhitespaceWordTokenizer.tokenizeAsSequence(mText)

            origTokens.forEach { token ->
                var mToken = token.token

                if (toLowerCase) {
                    mToken = mToken.lowercase()
                    // Accent normalization runs after lowercasing, so with both options "É"
                    // becomes "e".
                    if (shouldNormalizeAccentLetters) {
                        mToken = mToken.normalizeAccents()
                    }
                } else if (shouldNormalizeAccentLetters) {
                    mToken = mToken.normalizeAccents()
                }

                // Punctuation splitting runs on the transformed token but the spans come from the
                // original token, so splitToken maps pieces back to source positions; for "Ab,c"
                // this yields "ab", ",", "c".
                yieldAll(splitToken(token, splitOnPunctuation(mToken)))
            }
        }
    }

    private fun cleanText(text: Sequence<Char>): Sequence<Char> {
        return sequence {
            text.forEach { c ->
                if (c.code != 0 && c.code != 0xfffd && !CharUtils.isControl(c)) {
                    if (c.isWhitespace()) {
                        yield(' ')
                    } else {
                        yield(c)
                    }
                }
            }
        }
    }

    private fun splitOnPunctuation(text: String): Sequence<String> {
        return sequence {
            val outputs = StringBuilder()
            // Each punctuation char becomes its own one-char piece and flushes any letters
            // gathered before it, so "a..b" gives "a", ".", ".", "b" and never an empty piece.
            text.forEach { c ->
                if (CharUtils.isPunctuation(c)) {
                    if (outputs.isNotEmpty()) {
                        yield(outputs.toString())
                        outputs.clear()
                    }
                    yield(c.toString())
                } else {
                    outputs.append(c)
                }
            }
            // Trailing text after the last punctuation char is still emitted.
            if (outputs.isNotEmpty()) {
                yield(outputs.toString())
            }
        }
    }
}
