package ai.grazie.model.nlp.encoder

/** Turns a text into token ids and back. */
interface TextEncoder {
    fun encode(text: String): IntArray

    /**
     * The GPT-2 implementation throws on an id that is not in its vocabulary.
     */
    fun decode(ids: IntArray): String
}
