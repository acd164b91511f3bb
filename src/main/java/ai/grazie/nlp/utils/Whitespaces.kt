package ai.grazie.nlp.utils

import ai.grazie.nlp.tokenizer.word.WhitespaceWordTokenizer

/** The words of [text] between runs of whitespace. */
fun tokenizeByWhitespace(text: CharSequence): Sequence<String> =
    WhitespaceWordTokenizer.tokenizeAsSequence(text.asSequence()).map { it.token }

/**
 * Both overloads compile to the same static signature on the JVM, so this one needs another name.
 */
@JvmName("tokenizeByWhitespaceOf")
fun CharSequence.tokenizeByWhitespace(): Sequence<String> = tokenizeByWhitespace(this)

/** The whitespace this string starts with. */
fun String.takeWhitespaces(): String = takeWhile { it.isWhitespace() }

/** The whitespace this string ends with. */
fun String.takeLastWhitespaces(): String = takeLastWhile { it.isWhitespace() }
