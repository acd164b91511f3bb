package ai.grazie.nlp.utils

/**
 * Each test sees one UTF-16 unit, so neither half of a surrogate pair counts as control or
 * punctuation.
 */
object CharUtils {
    /** Control and format characters, but not tab, newline or carriage return (they count as whitespace). */
    fun isControl(c: Char): Boolean =
        c != '\t' && c != '\n' && c != '\r' && (c.category == CharCategory.CONTROL || c.category == CharCategory.FORMAT)

    /** Unicode punctuation, and every ASCII character that is neither a letter, a digit nor a space. */
    fun isPunctuation(c: Char): Boolean =
        c.code in 33..47 || c.code in 58..64 || c.code in 91..96 || c.code in 123..126 || c.category.code.startsWith("P")
}
