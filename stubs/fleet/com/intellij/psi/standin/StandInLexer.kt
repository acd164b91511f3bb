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
  /** `"text $name ${expression}"` strings (Kotlin) */
  val templates: TemplateTokens? = null,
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

/**
 * The tokens of a template string: quotes, text parts, `$` before a name, `${` (or, for Python's
 * f-strings with [fStrings], `{`) and its `}`.
 */
class TemplateTokens(
  val openQuote: SyntaxElementType,
  val closingQuote: SyntaxElementType,
  val part: SyntaxElementType,
  val shortEntry: SyntaxElementType,
  val longEntry: SyntaxElementType,
  val longEntryEnd: SyntaxElementType,
  val fStrings: Boolean = false,
)

private const val TEXT = -1
private const val NAME = -2

/** An open template string: its closing quote, whether escapes count, and TEXT, NAME or the bracket depth inside an entry. */
private class OpenString(val quote: String, val escapes: Boolean) {
  var mode = TEXT
}

/** The lexer over [LexSpec.scan], splitting template strings into their parts. */
class StandInLexer(private val spec: LexSpec) : Lexer {
  private var buffer: CharSequence = ""
  private var end = 0
  override var tokenType: SyntaxElementType? = null
  override var tokenStart = 0
  override var tokenEnd = 0
  /** Open template strings, innermost last. */
  private val strings = ArrayList<OpenString>()

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    this.buffer = buffer
    strings.clear()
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
    val (type, tokenEnd) = spec.templates?.let { template(it) } ?: spec.scan(buffer, tokenStart, end)
    tokenType = type
    this.tokenEnd = tokenEnd
  }

  /** The next token when it belongs to a template string, else null. */
  private fun template(t: TemplateTokens): Pair<SyntaxElementType, Int>? {
    val s = buffer
    val i = tokenStart
    val top = strings.lastOrNull()
    if (top == null || top.mode >= 0) {
      var j = i
      if (t.fStrings) while (j < end && j < i + 2 && s[j].lowercaseChar() in "fr") j++
      val quoted = j < end && (s[j] == '"' || t.fStrings && s[j] == '\'')
      if (quoted && (!t.fStrings || s.substring(i, j).lowercase() in setOf("f", "rf", "fr"))) {
        val triple = s.startsWith(s[j].toString().repeat(3), j)
        val quote = s[j].toString().repeat(if (triple) 3 else 1)
        strings.add(OpenString(quote, if (t.fStrings) 'r' !in s.substring(i, j).lowercase() else !triple))
        return t.openQuote to j + quote.length
      }
      if (top == null) return null
      when {
        s[i] in "{([" -> top.mode++
        s[i] in ")]" && top.mode > 0 -> top.mode--
        s[i] == '}' && top.mode-- == 0 -> {
          top.mode = TEXT
          return t.longEntryEnd to i + 1
        }
        // a format spec after the expression of an f-string entry is text
        t.fStrings && top.mode == 0 && (s[i] == ':' || s[i] == '!') && !s.startsWith("=", i + 1) -> {
          while (j < end && s[j] != '}' && s[j] != '\n') j++
          return t.part to j
        }
      }
      return null
    }
    fun entry(j: Int) = if (t.fStrings) s[j] == '{' && !s.startsWith("{{", j) else
      s[j] == '$' && j + 1 < end && (s[j + 1] == '{' || s[j + 1] == '_' || s[j + 1].isLetter())
    var j = i
    if (top.mode == NAME) {
      top.mode = TEXT
      while (j < end && (s[j].isLetterOrDigit() || s[j] == '_')) j++
      return spec.identifier to j
    }
    if (s.startsWith(top.quote, i)) {
      strings.removeAt(strings.size - 1)
      j += top.quote.length
      if (top.quote.length == 3) while (j < end && s[j] == top.quote[0]) j++
      return t.closingQuote to j
    }
    if (entry(i)) {
      top.mode = if (t.fStrings || s[i + 1] == '{') 0 else NAME
      return if (top.mode == NAME) t.shortEntry to i + 1 else t.longEntry to if (t.fStrings) i + 1 else i + 2
    }
    while (j < end && !s.startsWith(top.quote, j) && !entry(j)) {
      if (s[j] == '\n' && top.quote.length == 1) {
        strings.removeAt(strings.size - 1)
        break
      }
      j += if (s[j] == '\\' && top.escapes || t.fStrings && (s.startsWith("{{", j) || s.startsWith("}}", j))) 2 else 1
    }
    return if (j == i) null else t.part to minOf(j, end)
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

/** The end of the string literal opening at [start], with escapes and triple quotes. */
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
      else -> i++
    }
  }
  return end
}
