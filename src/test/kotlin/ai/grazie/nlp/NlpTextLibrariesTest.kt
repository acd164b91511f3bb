/*
 * Checks several text-processing helpers on small fixed inputs: WordPiece sub-word splitting, the
 * basic word tokenizer with its source ranges, the trimming retokenizer, offset mapping with the
 * JSON reading of exclusions, and fixed-precision float serialization.
 */
package ai.grazie.nlp

import ai.grazie.nlp.encoder.WordPiece
import ai.grazie.nlp.tokenizer.NonDestructiveTokenizer
import ai.grazie.nlp.tokenizer.Tokenizer.Token
import ai.grazie.nlp.tokenizer.retokenizer.TrimmingRetokenizer
import ai.grazie.nlp.tokenizer.word.BasicWordTokenizer
import ai.grazie.text.Text
import ai.grazie.text.TextRange
import ai.grazie.text.exclusions.Exclusion
import ai.grazie.text.exclusions.OffsetMapper
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.number.FixedPrecisionFloat
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

@Suppress("DEPRECATION")
class NlpTextLibrariesTest {
    @Test
    fun `WordPiece splits longest vocabulary pieces first and gives unknown for a word it cannot cover`() {
        // Maps each piece to its position in the list, which WordPiece uses as the vocabulary.
        val vocabulary = listOf("un", "##aff", "##able", "a", "[UNK]").withIndex().associate { it.value to it.index }
        // "unaffable" splits into "un", "##aff", "##able". "xyz" cannot be covered by any piece,
        // so the whole word becomes "[UNK]".
        assertEquals(listOf("un", "##aff", "##able", "[UNK]"), WordPiece(vocabulary, "[UNK]").tokenize(" unaffable\txyz").toList())
    }

    @Test
    fun `the basic word tokenizer lowercases, strips accents and splits punctuation with the source ranges`() {
        // Ranges are inclusive offsets in the original text: "Héllo" becomes "hello" at 0..4. The
        // double space yields no token, and ".." gives two separate tokens.
        val tokens = BasicWordTokenizer(toLowerCase = true, shouldNormalizeAccentLetters = true).tokenize(Text("Héllo, Wörld!  a..b"))
        assertEquals(
            listOf(Token("hello", 0..4), Token(",", 5..5), Token("world", 7..11), Token("!", 12..12),
                Token("a", 15..15), Token(".", 16..16), Token(".", 17..17), Token("b", 18..18)),
            tokens
        )
    }

    @Test
    fun `the trimming retokenizer splits edge whitespace off the initial tokens`() {
        // The initial tokenizer ignores its input and returns tokens that carry trailing spaces.
        val initial = NonDestructiveTokenizer { listOf(Token("ab  ", 0..3), Token("cd ", 4..6)) }
        // Each token loses its edge whitespace to a token of its own, with inclusive ranges split
        // at the boundary.
        assertEquals(
            listOf(Token("ab", 0..1), Token("  ", 2..3), Token("cd", 4..5), Token(" ", 6..6)),
            TrimmingRetokenizer(initial).tokenize(Text("ab  cd "))
        )
    }

    @Test
    fun `offsets in a stubbed text map back past the exclusions, and an unknown exclusion kind reads as Unknown`() {
        val mapper = OffsetMapper(listOf(2, 5))
        assertEquals(TextRange(3, 5), mapper.toOriginalRange(TextRange(4, 7)))
        assertEquals(4, mapper.toOriginal(5))
        // The unknown kind "Table" is read as Unknown instead of failing the parse.
        assertEquals(Exclusion(3, Exclusion.Kind.Unknown), JSON.Default.parse<Exclusion>("""{"offset":3,"kind":"Table"}"""))
    }

    @Test
    fun `fixed-precision floats are written with twelve fraction digits at most and read from strings or numbers`() {
        val tiny = FixedPrecisionFloat("-0.000000000005")
        // The value is stored as an integer part and a fraction counted in units of 10^-12, both
        // carrying the sign.
        assertEquals(FixedPrecisionFloat(0, -5), tiny)
        assertEquals("\"-0.000000000005\"", JSON.Default.string(tiny))
        // -2.5 becomes integer part -2 and fraction -0.5 × 10^12 = -500000000000.
        assertEquals(FixedPrecisionFloat(-2, -500000000000), JSON.Default.parse<FixedPrecisionFloat>("-2.5"))
        // A string input "3" is accepted and written back as "3.0".
        assertEquals("\"3.0\"", JSON.Default.string(JSON.Default.parse<FixedPrecisionFloat>("\"3\"")))
    }
}
