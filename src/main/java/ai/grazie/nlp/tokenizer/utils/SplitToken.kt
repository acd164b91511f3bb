package ai.grazie.nlp.tokenizer.utils

import ai.grazie.nlp.tokenizer.Tokenizer

/**
 * Tokens for [pieces] that together make up [token] (maybe lowercased or otherwise changed), in order: each
 * piece covers as many positions of the token as it has characters, no further than the token's end.
 */
fun splitToken(token: Tokenizer.Token, pieces: Sequence<String>): Sequence<Tokenizer.Token> {
    var start = token.range.first
    return pieces.map { piece ->
        val end = minOf(start + piece.length, token.range.last + 1)
        // The next piece starts where this one ended, so the pieces must be consumed in order.
        Tokenizer.Token(piece, start until end).also { start = end }
    }
}
