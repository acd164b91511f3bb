/*
 * Loads the bundled encoder, encodes mixed code, non-Latin text and an emoji, and checks both that
 * merges shorten the token list and that decoding restores the exact text.
 */
package ai.grazie.nlp.encoder

import ai.grazie.code.features.common.StarCoderLoader
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test

@Suppress("DEPRECATION")
class StarCoderEncoderRoundTripTest {
    @Test
    fun `the shipped encoder encodes a text with merged tokens and decodes it back`() {
        val encoder = runBlocking { StarCoderTextEncoder.load(StarCoderLoader) }
        val text = "    override fun decode(ids: IntArray): String {\n\treturn \"grüße, 東京 🚀\" // it's 42\n}\n"
        val ids = encoder.encode(text)
        // Fewer ids than two thirds of the UTF-8 byte count shows that byte pairs were merged into
        // larger tokens.
        assertTrue(ids.size < text.encodeToByteArray().size * 2 / 3, "${ids.size} tokens")
        assertEquals(text, encoder.decode(ids))
    }
}
