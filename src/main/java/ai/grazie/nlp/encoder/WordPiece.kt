/*
 * Splits text into subword pieces by greedy longest-match against a vocabulary, working one
 * whitespace-separated word at a time and marking pieces after a word's first with a "##" prefix;
 * words that are too long or cannot be fully covered become a single unknown token.
 */
package ai.grazie.nlp.encoder

import ai.grazie.nlp.utils.tokenizeByWhitespace

@Deprecated("This class is deprecated and should not be used anymore.")
public class WordPiece(
    private val vocabulary: Map<String, Int>,
    private val unknownToken: String,
    private val maxInputCharsPerWord: Int = 100
) {
    /**
     * Pieces are produced lazily; with vocabulary {"un", "##able"}, "unable" first matches "un" at
     * end=2, then "##able", yielding both.
     */
    public fun tokenize(text: String): Sequence<String> = sequence {
        for (token in tokenizeByWhitespace(text)) {
            if (token.length > maxInputCharsPerWord) {
                yield(unknownToken)
                continue
            }

            var isBad = false
            var start = 0
            val subTokens = mutableListOf<String>()

            while (start < token.length) {
                var end = token.length
                var curSubstr: String? = null

                // End shrinks from the whole remainder, so the longest vocabulary match is taken
                // first.
                while (start < end) {
                    var substr = token.slice(start until end)

                    if (start > 0) {
                        substr = "##$substr"
                    }

                    if (substr in vocabulary) {
                        curSubstr = substr
                        break
                    }

                    --end
                }

                // One unmatched remainder discards pieces already found, and the whole word yields
                // one unknown token.
                if (curSubstr == null) {
                    isBad = true
                    break
                }

                subTokens.add(curSubstr)
                start = end
            }

            if (isBad) {
                yield(unknownToken)
            } else {
                yieldAll(subTokens)
            }
        }
    }
}
