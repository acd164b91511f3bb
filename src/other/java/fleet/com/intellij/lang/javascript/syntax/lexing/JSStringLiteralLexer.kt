package fleet.com.intellij.lang.javascript.syntax.lexing

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.util.lexer.StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN
import com.intellij.platform.syntax.util.lexer.StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN
import com.intellij.platform.syntax.util.lexer.StringLiteralLexer
import com.intellij.platform.syntax.util.lexer.isHexDigit

@Suppress("SameParameterValue")
class JSStringLiteralLexer(
  quoteChar: Char,
  originalLiteralToken: SyntaxElementType,
  additionalValidEscapes: String,
  allowOctal: Boolean,
  private val allowUnicodeEscapesWithinBraces: Boolean,
  private val allowNonEscapesAfterSlash: Boolean,
) : StringLiteralLexer(
  quoteChar,
  originalLiteralToken,
  true,
  additionalValidEscapes,
  allowOctal,
  true,
) {
  override fun getUnicodeEscapeSequenceType(): SyntaxElementType {
    if (allowUnicodeEscapesWithinBraces && tokenStart + 2 < tokenEnd && bufferSequence[tokenStart + 2] == '{') {
      var i = tokenStart + 3
      var foundHex = false
      var hadDigitBefore = false

      while (i < tokenEnd) {
        val c = tokenSequence[i]
        if (hadDigitBefore && c == '_') {
          i++
          hadDigitBefore = false
        }
        else if (!isHexDigit(c)) {
          break
        }
        else {
          foundHex = true
          hadDigitBefore = true
          i++
        }
      }

      return when {
        foundHex && i < tokenEnd && tokenSequence[i] == '}' -> VALID_STRING_ESCAPE_TOKEN
        else -> INVALID_UNICODE_ESCAPE_TOKEN
      }
    }

    var digitsCount = 0

    var hadDigitBefore = false

    var i = tokenStart + 2
    while (digitsCount < 4) {
      if (i >= tokenEnd) return INVALID_UNICODE_ESCAPE_TOKEN
      val c = tokenSequence[i]
      if (!isHexDigit(c)) {
        if (hadDigitBefore && c == '_') {
          hadDigitBefore = false
          i++
          continue
        }
        return INVALID_UNICODE_ESCAPE_TOKEN
      }
      hadDigitBefore = true
      digitsCount++
      i++
    }

    return VALID_STRING_ESCAPE_TOKEN
  }

  override fun handleSingleSlashEscapeSequence(): SyntaxElementType {
    // In lenient mode an unrecognised escape is typed as ordinary literal text instead of an
    // escape token.
    return if (allowNonEscapesAfterSlash) originalLiteralToken else super.handleSingleSlashEscapeSequence()
  }

  /**
   * Lenient mode examines the two characters after 'x'; any non-hex one makes the escape end right
   * after the backslash at start + 1, so in '\xZZ' only the backslash is taken. A newline or the
   * quote stops the scan early.
   */
  override fun locateHexEscapeSequence(start: Int, i: Int): Int {
    var i = i
    if (!allowNonEscapesAfterSlash) {
      return super.locateHexEscapeSequence(start, i)
    }
    i++
    var isValid = true
    while (i < start + 4) {
      if (i == tokenEnd) {
        isValid = isValid && i == start + 3
        return if (!isValid) start + 1 else i
      }
      val c = tokenSequence[i]
      if (!isHexDigit(c)) {
        isValid = false
      }
      if (c == '\n' || tokenSequence[i] == quoteChar) {
        return if (!isValid) start + 1 else i
      }
      i++
    }

    return if (!isValid) start + 1 else i
  }

  override fun locateUnicodeEscapeSequence(start: Int, i: Int): Int {
    var i = i
    i++
    if (allowUnicodeEscapesWithinBraces && i < tokenEnd && tokenSequence[i] == '{') {
      i++
      var isValid = true
      var hadDigitBefore = false
      while (i < tokenEnd) {
        val c = tokenSequence[i]
        if (isHexDigit(c)) {
          hadDigitBefore = true
          i++
        }
        else if (hadDigitBefore && c == '_') {
          i++
          hadDigitBefore = false
        }
        else {
          if (c != '}') {
            isValid = false
          }
          break
        }
      }
      if (i < tokenEnd && tokenSequence[i] == '}') {
        i++
      }
      return when {
        allowNonEscapesAfterSlash && !isValid -> start + 1
        else -> i
      }
    }
    var digitsCount = 0
    var isValid = true
    while (digitsCount < 4) {
      if (i == tokenEnd) {
        // Running out of token text counts as invalid in lenient mode regardless of the digits
        // already seen.
        return if (allowNonEscapesAfterSlash) start + 1 else i
      }
      val c = tokenSequence[i]
      if (c == '\n' || c == quoteChar) {
        return if (allowNonEscapesAfterSlash && !isValid) start + 1 else i
      }
      if (isHexDigit(c)) digitsCount++
      else isValid = false
      i++
    }

    return if (allowNonEscapesAfterSlash && !isValid) start + 1 else i
  }
}
