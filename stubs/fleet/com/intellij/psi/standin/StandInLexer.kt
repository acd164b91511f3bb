// Stands in for the outside language lexers (Kotlin, Java, Python, Go): one table-driven scanner for all four.
package fleet.com.intellij.psi.standin

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.lexer.Lexer

/** What a language's tokens look like, and the element type each kind of token gets. */
class LexSpec(
  val identifier: SyntaxElementType,
  val whiteSpace: SyntaxElementType,
  val lineComment: SyntaxElementType,
  val blockComment: SyntaxElementType,
  val string: SyntaxElementType,
  val char: SyntaxElementType,
  val number: SyntaxElementType,
  val badCharacter: SyntaxElementType,
  val keywords: Map<String, SyntaxElementType>,
  operators: Map<String, SyntaxElementType>,
  val lineCommentStart: String = "//",
  /** `"""` strings (Kotlin, Java, Python) */
  val tripleQuotes: Boolean = true,
  /** `${...}` inside strings (Kotlin) */
  val templates: Boolean = false,
  /** backticks quote an identifier (Kotlin) or a raw string (Go) */
  val backtickIdentifier: Boolean = false,
  /** `'...'` is a string (Python) */
  val singleQuoteString: Boolean = false,
  /** r"", b"", f"" ... (Python) */
  val stringPrefixes: Set<String> = emptySet(),
) {
  val operators: List<Pair<String, SyntaxElementType>> = operators.toList().sortedByDescending { it.first.length }
  /** Keyword and operator types by their text. */
  val types: Map<String, SyntaxElementType> = keywords + operators
}

/** The lexer over [LexSpec.scan]. */
class StandInLexer(private val spec: LexSpec) : Lexer {
  private var buffer: CharSequence = ""
  private var end = 0
  override var tokenType: SyntaxElementType? = null
  override var tokenStart = 0
  override var tokenEnd = 0

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    this.buffer = buffer
    end = endOffset
    tokenEnd = startOffset
    advance()
  }

  override fun getState(): Int = 0

  override fun advance() {
    tokenStart = tokenEnd
    if (tokenStart >= end) {
      tokenType = null
      return
    }
    val (type, tokenEnd) = spec.scan(buffer, tokenStart, end)
    tokenType = type
    this.tokenEnd = tokenEnd
  }
}

/** Builds one element type per entry, named after the key. */
fun tokenTypes(names: Map<String, String>, make: (String) -> SyntaxElementType): Map<String, SyntaxElementType> =
  names.entries.associate { (text, name) -> text to make(name) }

/** Scans [text] from [start]: the type and the end of the token there. */
fun LexSpec.scan(text: CharSequence, start: Int, end: Int): Pair<SyntaxElementType, Int> {
  val c = text[start]
  fun at(i: Int, s: String) = i + s.length <= end && (s.indices).all { text[i + it] == s[it] }
  var i = start + 1
  when {
    c == '\\' && lineCommentStart == "#" && (at(i, "\n") || at(i, "\r\n")) -> return whiteSpace to (if (text[i] == '\r') i + 2 else i + 1)
    c.isWhitespace() -> {
      while (i < end && text[i].isWhitespace()) i++
      return whiteSpace to i
    }
    at(start, lineCommentStart) -> {
      while (i < end && text[i] != '\n') i++
      return lineComment to i
    }
    lineCommentStart == "//" && at(start, "/*") -> {
      val close = text.indexOf("*/", start + 2)
      return blockComment to if (close < 0 || close + 2 > end) end else close + 2
    }
    c == '`' && backtickIdentifier -> {
      while (i < end && text[i] != '`' && text[i] != '\n') i++
      return identifier to minOf(i + 1, end)
    }
    c == '`' -> {
      while (i < end && text[i] != '`') i++
      return string to minOf(i + 1, end)
    }
    c.isLetter() || c == '_' || c == '$' && lineCommentStart == "//" -> {
      while (i < end && (text[i].isLetterOrDigit() || text[i] == '_' || text[i] == '$' && lineCommentStart == "//")) i++
      val word = text.substring(start, i)
      if (i < end && (text[i] == '"' || text[i] == '\'') && word.lowercase() in stringPrefixes) return string to scanString(text, i, end)
      return (keywords[word] ?: identifier) to i
    }
    c.isDigit() || c == '.' && i < end && text[i].isDigit() -> {
      while (i < end) {
        val d = text[i]
        if (d == '.' && (i + 1 >= end || !text[i + 1].isDigit())) break
        if ((d == '+' || d == '-') && text[i - 1].lowercaseChar() == 'e' && !at(start, "0x") && !at(start, "0X")) { i++; continue }
        if (!d.isLetterOrDigit() && d != '_' && d != '.') break
        i++
      }
      return number to i
    }
    c == '"' || c == '\'' && singleQuoteString -> return string to scanString(text, start, end)
    c == '\'' -> return char to scanString(text, start, end)
  }
  for ((op, type) in operators) if (at(start, op)) return type to start + op.length
  return badCharacter to start + 1
}

/** The end of the string literal opening at [start]: escapes, triple quotes and, in Kotlin, `${...}` with nested strings. */
private fun LexSpec.scanString(text: CharSequence, start: Int, end: Int): Int {
  val q = text[start]
  val triple = tripleQuotes && start + 2 < end && text[start + 1] == q && text[start + 2] == q
  var i = start + if (triple) 3 else 1
  while (i < end) {
    val c = text[i]
    when {
      triple && c == q && i + 2 < end && text[i + 1] == q && text[i + 2] == q -> {
        i += 3
        while (i < end && text[i] == q) i++
        return i
      }
      !triple && c == q -> return i + 1
      !triple && c == '\n' -> return i
      c == '\\' -> i += 2
      templates && c == '$' && i + 1 < end && text[i + 1] == '{' -> {
        var depth = 0
        i++
        while (i < end) {
          val d = text[i]
          if (d == '{') depth++
          if (d == '}' && --depth == 0) break
          i = if (d == '"') scanString(text, i, end) else i + 1
        }
        i++
      }
      else -> i++
    }
  }
  return end
}
