package ai.grazie.nlp.encoder

import ai.grazie.model.nlp.encoder.TextEncoder

/**
 * Byte-level BPE as GPT-2 does it: the text is pre-split into words, each word's UTF-8 bytes are
 * written as printable symbols (one per byte), and neighbouring symbols are merged by the rank of
 * their pair in [merges] until no ranked pair is left; the symbols are then looked up in [vocabulary].
 */
open class GPT2TextEncoder(
    private val vocabulary: Map<String, Int>,
    merges: List<Pair<String, String>>,
) : TextEncoder {
    /**
     * A lower index in merges means an earlier merge. A pair listed twice keeps its last index.
     */
    private val ranks: Map<Pair<String, String>, Int> = merges.withIndex().associate { (rank, pair) -> pair to rank }
    /**
     * If two tokens share an id, the later one wins and decode gives that one.
     */
    private val tokensById: Map<Int, String> = vocabulary.entries.associate { (token, id) -> id to token }
    /**
     * Memo of bpe per pre-split word. It is never evicted, so it grows with every distinct word
     * seen.
     */
    private val cache = java.util.concurrent.ConcurrentHashMap<String, List<String>>()

    override fun encode(text: String): IntArray =
        PRE_SPLIT.findAll(text).flatMap { match ->
            val symbols = match.value.encodeToByteArray().joinToString("") { BYTE_TO_SYMBOL[it.toInt() and 0xFF].toString() }
            // A symbol missing from the vocabulary fails the whole encode.
            bpe(symbols).map { vocabulary[it] ?: error("Symbol '$it' is not in the vocabulary") }
        }.toList().toIntArray()

    override fun decode(ids: IntArray): String {
        val symbols = ids.joinToString("") { tokensById[it] ?: error("Token id $it is not in the vocabulary") }
        // Each symbol maps back to one byte. Invalid UTF-8 in the joined bytes is replaced rather
        // than thrown.
        return ByteArray(symbols.length) { SYMBOL_TO_BYTE.getValue(symbols[it]).toByte() }.decodeToString()
    }

    private fun bpe(word: String): List<String> = cache.getOrPut(word) {
        val parts = word.map { it.toString() }.toMutableList()
        while (parts.size > 1) {
            // The lowest rank among neighbouring pairs. Unranked pairs count as Int.MAX_VALUE, so
            // the !! needs only size > 1.
            val best = (0 until parts.size - 1).minByOrNull { ranks[parts[it] to parts[it + 1]] ?: Int.MAX_VALUE }!!
            val pair = parts[best] to parts[best + 1]
            // No neighbouring pair is ranked, so merging is done.
            if (pair !in ranks) break
            // Every occurrence of the best pair is merged, left to right.
            var i = 0
            while (i < parts.size - 1) {
                if (parts[i] == pair.first && parts[i + 1] == pair.second) {
                    parts[i] = pair.first + pair.second
                    parts.removeAt(i + 1)
                }
                // i moves on after a merge as well, so the new symbol is not merged again in this
                // pass.
                i++
            }
        }
        parts
    }

    private companion object {
        /**
         * Contractions, letter runs, digit runs and other runs, each with at most one leading
         * space. The lookahead leaves the last space before a word to that word.
         */
        val PRE_SPLIT = Regex("""'s|'t|'re|'ve|'m|'ll|'d| ?\p{L}+| ?\p{N}+| ?[^\s\p{L}\p{N}]+|\s+(?!\S)|\s+""")

        /** Printable bytes stand for themselves; the others (controls, space, ...) get the chars from U+0100 on. */
        val BYTE_TO_SYMBOL: CharArray = run {
            // The 188 printable bytes are kept as they are; the other 68 take chars U+0100 to
            // U+0143 in byte order.
            val printable = (33..126) + (161..172) + (174..255)
            var next = 256
            CharArray(256) { b -> if (b in printable) b.toChar() else (next++).toChar() }
        }

        val SYMBOL_TO_BYTE: Map<Char, Int> = BYTE_TO_SYMBOL.withIndex().associate { (b, c) -> c to b }
    }
}
