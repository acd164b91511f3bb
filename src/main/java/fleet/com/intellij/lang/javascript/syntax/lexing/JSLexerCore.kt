package fleet.com.intellij.lang.javascript.syntax.lexing

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.flattenSyntaxElementTypeSets
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSKeywordElementType
import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.xml.syntax.XmlSyntaxTokenType

/**
 * The one JavaScript-family lexer behind the eight `_XxxLexer` classes. The dialect decides the
 * keyword table, whether `<` in expression position may open a JSX tag, and the Flow extras.
 * Modes (template text, JSX tags and content, embedded `{}` code) live on a frame stack.
 */
open class JSLexerCore internal constructor(
  private val keywords: Map<String, SyntaxElementType>,
  private val jsx: Boolean,
  private val isFlow: Boolean,
) : _JavaScriptLexer {

  private class Frame(val kind: Int) {
    var depth = 0
    var tagNameSeen = false
    var quote = 0.toChar()
  }

  private var buffer: CharSequence = ""
  private var endOffset = 0
  private var pos = 0
  private var tokenStart = 0
  private var tokenEnd = 0
  private var frames = ArrayList<Frame>()
  private var last: SyntaxElementType? = null

  init {
    clearState()
  }

  override fun clearState() {
    frames = arrayListOf(Frame(CODE))
    last = null
  }

  override val isRestartableState: Boolean
    get() = frames.size == 1

  override val nonRestartableInitialState: Int
    get() = 1

  override fun yystate(): Int = if (frames.size == 1) 0 else 1

  override fun yybegin(state: Int) {}

  override fun getTokenStart(): Int = tokenStart

  override fun getTokenEnd(): Int = tokenEnd

  override fun reset(buf: CharSequence, start: Int, end: Int, initialState: Int) {
    buffer = buf
    pos = start
    tokenStart = start
    tokenEnd = start
    endOffset = end
    clearState()
  }

  override fun advance(): SyntaxElementType? {
    tokenStart = pos
    if (pos >= endOffset) {
      tokenEnd = pos
      return null
    }
    val frame = frames.last()
    val type = when (frame.kind) {
      TEMPLATE -> lexTemplate()
      TAG, CLOSING_TAG -> lexTag(frame)
      CONTENT -> lexContent()
      else -> lexCode(frame)
    }
    tokenEnd = pos
    if (frames.last().kind != TEMPLATE && type !== JSTokenTypes.WHITE_SPACE && !JSTokenTypes.COMMENTS.contains(type)) last = type
    return type
  }

  private fun at(offset: Int): Char = if (pos + offset < endOffset) buffer[pos + offset] else 0.toChar()

  private fun startsWith(s: String): Boolean {
    if (pos + s.length > endOffset) return false
    for (i in s.indices) if (buffer[pos + i] != s[i]) return false
    return true
  }

  // ---------------------------------------------------------------- code

  private fun lexCode(frame: Frame): SyntaxElementType {
    val c = at(0)
    when {
      isWhiteSpace(c) -> {
        while (pos < endOffset && isWhiteSpace(at(0))) pos++
        return JSTokenTypes.WHITE_SPACE
      }
      c == '/' && at(1) == '/' || c == '#' && at(1) == '!' && pos == 0 -> {
        while (pos < endOffset && !isLineBreak(at(0))) pos++
        return JSTokenTypes.END_OF_LINE_COMMENT
      }
      c == '/' && at(1) == '*' -> {
        val doc = at(2) == '*' && at(3) != '/'
        pos += 2
        while (pos < endOffset && !startsWith("*/")) pos++
        pos = minOf(pos + 2, endOffset)
        return if (doc) JSElementTypes.DOC_COMMENT else JSTokenTypes.C_STYLE_COMMENT
      }
      isIdentifierStart(c) || c == '\\' && at(1) == 'u' -> {
        scanIdentifier()
        if (last === JSTokenTypes.DOT || last === JSTokenTypes.ELVIS) return JSTokenTypes.IDENTIFIER
        return keywords[buffer.subSequence(tokenStart, pos).toString()] ?: JSTokenTypes.IDENTIFIER
      }
      c == '#' && isIdentifierStart(at(1)) -> {
        pos++
        scanIdentifier()
        return JSTokenTypes.PRIVATE_IDENTIFIER
      }
      c.isDigit() || c == '.' && at(1).isDigit() -> return scanNumber()
      c == '"' || c == '\'' -> return scanString(c)
      c == '`' -> {
        pos++
        frames.add(Frame(TEMPLATE))
        return JSTokenTypes.BACKQUOTE
      }
      c == '/' && regexpAllowed() && scanRegexp() -> return JSTokenTypes.REGEXP_LITERAL
      c == '<' && jsx && regexpAllowed() -> {
        if (at(1) == '>') {
          pos += 2
          frames.add(Frame(CONTENT))
          return JSTokenTypes.XML_START_TAG_LIST
        }
        if (isIdentifierStart(at(1)) && isTagAhead()) {
          pos++
          frames.add(Frame(TAG))
          return JSTokenTypes.XML_START_TAG_START
        }
      }
      c == '{' && !(isFlow && at(1) == '|') -> {
        pos++
        frame.depth++
        return JSTokenTypes.LBRACE
      }
      c == '}' -> {
        pos++
        if (frame.kind == XML_CODE && frame.depth == 0) {
          frames.removeAt(frames.size - 1)
          return JSTokenTypes.XML_RBRACE
        }
        if (frame.depth > 0) frame.depth--
        if (frame.kind == TEMPLATE_CODE && frame.depth == 0) frames.removeAt(frames.size - 1)
        return JSTokenTypes.RBRACE
      }
    }
    return scanPunctuator(c)
  }

  private fun scanPunctuator(c: Char): SyntaxElementType {
    if (c == '?' && at(1) == '.' && !at(2).isDigit()) return punct(2, JSTokenTypes.ELVIS)
    if (c == '>') {
      // `>` stays single so that the parser can close nested type arguments and collapse `>>`,
      // `>>>` and `>=` itself; only the shift assignments are one token.
      return when {
        startsWith(">>>=") -> punct(4, JSTokenTypes.GTGTGTEQ)
        startsWith(">>=") -> punct(3, JSTokenTypes.GTGTEQ)
        else -> punct(1, JSTokenTypes.GT)
      }
    }
    if (isFlow && startsWith("{|")) return punct(2, JSTokenTypes.LBRACE_OR).also { frames.last().depth++ }
    if (isFlow && startsWith("|}") && frames.last().depth > 0) return punct(2, JSTokenTypes.OR_RBRACE).also { frames.last().depth-- }
    for (len in 4 downTo 1) {
      if (pos + len > endOffset) continue
      val type = PUNCTUATORS[buffer.subSequence(pos, pos + len).toString()] ?: continue
      return punct(len, type)
    }
    pos++
    return JSTokenTypes.BAD_CHARACTER
  }

  private fun punct(length: Int, type: SyntaxElementType): SyntaxElementType {
    pos += length
    return type
  }

  /**
   * True where an expression may start: there `/` opens a regular expression and `<` may open a
   * JSX tag; after an operand they are the division and the less-than.
   */
  private fun regexpAllowed(): Boolean {
    val prev = last ?: return true
    if (prev === JSTokenTypes.THIS_KEYWORD || prev === JSTokenTypes.SUPER_KEYWORD || prev === JSTokenTypes.TRUE_KEYWORD ||
        prev === JSTokenTypes.FALSE_KEYWORD || prev === JSTokenTypes.NULL_KEYWORD) return false
    if (prev === JSTokenTypes.OF_KEYWORD || prev === JSTokenTypes.YIELD_KEYWORD || prev === JSTokenTypes.AWAIT_KEYWORD) return true
    if (prev is JSKeywordElementType) return JSKeywordSets.JS_RESERVED_WORDS.contains(prev)
    return !OPERAND_ENDS.contains(prev)
  }

  private fun isTagAhead(): Boolean {
    val copy = JSLexerCore(keywords, false, isFlow)
    copy.reset(buffer, pos + 1, endOffset, 0)
    return JSLexerUtil.lookAheadOfLt(isFlow, copy) != JSLexerUtil.LookAheadOfLtResult.OTHER
  }

  private fun scanIdentifier() {
    while (pos < endOffset) {
      val c = at(0)
      if (c == '\\' && at(1) == 'u') {
        pos += 2
        if (at(0) == '{') {
          while (pos < endOffset && at(0) != '}') pos++
          pos++
        }
        else {
          var n = 0
          while (n < 4 && isHexDigit(at(0))) { pos++; n++ }
        }
      }
      else if (isIdentifierPart(c)) pos++
      else break
    }
    pos = minOf(pos, endOffset)
  }

  private fun scanNumber(): SyntaxElementType {
    val c = at(0)
    if (c == '0' && at(1).lowercaseChar() in "xob") {
      pos += 2
      while (isHexDigit(at(0)) || at(0) == '_') pos++
    }
    else {
      while (at(0).isDigit() || at(0) == '_') pos++
      if (at(0) == '.') {
        pos++
        while (at(0).isDigit() || at(0) == '_') pos++
      }
      if (at(0).lowercaseChar() == 'e' && (at(1).isDigit() || at(1) in "+-" && at(2).isDigit())) {
        pos += 2
        while (at(0).isDigit() || at(0) == '_') pos++
      }
    }
    if (at(0) == 'n') pos++
    return JSTokenTypes.NUMERIC_LITERAL
  }

  private fun scanString(quote: Char): SyntaxElementType {
    pos++
    while (pos < endOffset) {
      val c = at(0)
      when {
        c == quote -> { pos++; break }
        c == '\\' -> pos = minOf(pos + if (at(1) == '\r' && at(2) == '\n') 3 else 2, endOffset)
        isLineBreak(c) -> break
        else -> pos++
      }
    }
    return JSTokenTypes.STRING_LITERAL
  }

  /**
   * Moves past a regular expression literal and its flags and returns true, or leaves the position
   * alone and returns false when the line ends before the closing slash.
   */
  private fun scanRegexp(): Boolean {
    var p = pos + 1
    var inClass = false
    if (p < endOffset && (buffer[p] == '/' || buffer[p] == '*')) return false
    while (p < endOffset) {
      val c = buffer[p]
      when {
        isLineBreak(c) -> return false
        c == '\\' -> p++
        c == '[' -> inClass = true
        c == ']' -> inClass = false
        c == '/' && !inClass -> {
          p++
          while (p < endOffset && isIdentifierPart(buffer[p])) p++
          pos = p
          return true
        }
      }
      p++
    }
    return false
  }

  // ---------------------------------------------------------------- template text

  private fun lexTemplate(): SyntaxElementType {
    if (at(0) == '`') {
      pos++
      frames.removeAt(frames.size - 1)
      last = JSTokenTypes.BACKQUOTE
      return JSTokenTypes.BACKQUOTE
    }
    if (startsWith("\${")) {
      pos++
      frames.add(Frame(TEMPLATE_CODE))
      last = JSTokenTypes.DOLLAR
      return JSTokenTypes.DOLLAR
    }
    while (pos < endOffset && at(0) != '`' && !startsWith("\${")) {
      pos += if (at(0) == '\\') 2 else 1
    }
    pos = minOf(pos, endOffset)
    return JSTokenTypes.STRING_TEMPLATE_PART
  }

  // ---------------------------------------------------------------- JSX

  private fun lexTag(frame: Frame): SyntaxElementType {
    val c = at(0)
    if (frame.quote != 0.toChar()) {
      if (c == frame.quote) {
        pos++
        frame.quote = 0.toChar()
        return JSTokenTypes.XML_ATTR_VALUE_END
      }
      while (pos < endOffset && at(0) != frame.quote) pos++
      return JSTokenTypes.XML_ATTR_VALUE
    }
    when {
      isWhiteSpace(c) -> {
        while (pos < endOffset && isWhiteSpace(at(0))) pos++
        return JSTokenTypes.XML_TAG_WHITE_SPACE
      }
      isIdentifierStart(c) -> {
        while (pos < endOffset && (isIdentifierPart(at(0)) || at(0) == '-' || at(0) == '.' || at(0) == ':')) pos++
        if (frame.tagNameSeen) return JSTokenTypes.XML_NAME
        frame.tagNameSeen = true
        return JSTokenTypes.XML_TAG_NAME
      }
      c == '>' -> {
        pos++
        frames.removeAt(frames.size - 1)
        if (frame.kind == TAG) frames.add(Frame(CONTENT))
        return JSTokenTypes.XML_TAG_END
      }
      c == '/' && at(1) == '>' && frame.kind == TAG -> {
        pos += 2
        frames.removeAt(frames.size - 1)
        return JSTokenTypes.XML_EMPTY_TAG_END
      }
      c == '=' -> return punct(1, JSTokenTypes.XML_ATTR_EQUAL)
      c == '"' || c == '\'' -> {
        frame.quote = c
        return punct(1, JSTokenTypes.XML_ATTR_VALUE_START)
      }
      c == '{' -> {
        pos++
        frames.add(Frame(XML_CODE))
        return JSTokenTypes.XML_LBRACE
      }
    }
    pos++
    return JSTokenTypes.BAD_CHARACTER
  }

  private fun lexContent(): SyntaxElementType {
    val c = at(0)
    when {
      startsWith("</>") -> {
        pos += 3
        frames.removeAt(frames.size - 1)
        return JSTokenTypes.XML_END_TAG_LIST
      }
      startsWith("</") -> {
        pos += 2
        frames.removeAt(frames.size - 1)
        frames.add(Frame(CLOSING_TAG))
        return JSTokenTypes.XML_END_TAG_START
      }
      startsWith("<>") -> {
        pos += 2
        frames.add(Frame(CONTENT))
        return JSTokenTypes.XML_START_TAG_LIST
      }
      c == '<' -> {
        pos++
        frames.add(Frame(TAG))
        return JSTokenTypes.XML_START_TAG_START
      }
      c == '{' -> {
        pos++
        frames.add(Frame(XML_CODE))
        return JSTokenTypes.XML_LBRACE
      }
      isWhiteSpace(c) -> {
        while (pos < endOffset && isWhiteSpace(at(0))) pos++
        return XmlSyntaxTokenType.XML_REAL_WHITE_SPACE
      }
      c == '&' -> {
        var p = pos + 1
        if (p < endOffset && buffer[p] == '#') p++
        while (p < endOffset && buffer[p].isLetterOrDigit()) p++
        if (p > pos + 1 && p < endOffset && buffer[p] == ';') {
          pos = p + 1
          return JSTokenTypes.XML_ENTITY_REF
        }
        pos++
        return JSTokenTypes.XML_TAG_CONTENT
      }
    }
    while (pos < endOffset && at(0) != '<' && at(0) != '{' && at(0) != '&') pos++
    while (isWhiteSpace(buffer[pos - 1])) pos--
    return JSTokenTypes.XML_TAG_CONTENT
  }

  companion object {
    private const val CODE = 0
    private const val TEMPLATE = 1
    private const val TEMPLATE_CODE = 2
    private const val XML_CODE = 3
    private const val TAG = 4
    private const val CLOSING_TAG = 5
    private const val CONTENT = 6

    private fun isWhiteSpace(c: Char) = c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\u000B' || c == '\u000C' ||
                                        c == '\uFEFF' || c != 0.toChar() && Character.isSpaceChar(c)

    private fun isLineBreak(c: Char) = c == '\n' || c == '\r' || c == '\u2028' || c == '\u2029'

    private fun isIdentifierStart(c: Char) = c != 0.toChar() && Character.isJavaIdentifierStart(c)

    private fun isIdentifierPart(c: Char) = c != 0.toChar() && Character.isJavaIdentifierPart(c) && !Character.isIdentifierIgnorable(c)

    private fun isHexDigit(c: Char) = c.isDigit() || c.lowercaseChar() in 'a'..'f'

    private val OPERAND_ENDS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
      JSTokenTypes.IDENTIFIER, JSTokenTypes.PRIVATE_IDENTIFIER, JSTokenTypes.NUMERIC_LITERAL, JSTokenTypes.STRING_LITERAL,
      JSTokenTypes.REGEXP_LITERAL, JSTokenTypes.RPAR, JSTokenTypes.RBRACKET, JSTokenTypes.RBRACE, JSTokenTypes.BACKQUOTE,
      JSTokenTypes.PLUSPLUS, JSTokenTypes.MINUSMINUS, JSTokenTypes.XML_TAG_END, JSTokenTypes.XML_EMPTY_TAG_END,
      JSTokenTypes.XML_END_TAG_LIST,
    )

    private val PUNCTUATORS: Map<String, SyntaxElementType> = mapOf(
      "(" to JSTokenTypes.LPAR, ")" to JSTokenTypes.RPAR, "[" to JSTokenTypes.LBRACKET, "]" to JSTokenTypes.RBRACKET,
      ";" to JSTokenTypes.SEMICOLON, "," to JSTokenTypes.COMMA, "..." to JSTokenTypes.DOT_DOT_DOT, "." to JSTokenTypes.DOT,
      "??=" to JSTokenTypes.QUEST_QUEST_EQ, "??" to JSTokenTypes.QUEST_QUEST, "?" to JSTokenTypes.QUEST,
      "::" to JSTokenTypes.COLON_COLON, ":" to JSTokenTypes.COLON,
      "===" to JSTokenTypes.EQEQEQ, "==" to JSTokenTypes.EQEQ, "=>" to JSTokenTypes.EQGT, "=" to JSTokenTypes.EQ,
      "!==" to JSTokenTypes.NEQEQ, "!=" to JSTokenTypes.NE, "!" to JSTokenTypes.EXCL,
      "<<=" to JSTokenTypes.LTLTEQ, "<<" to JSTokenTypes.LTLT, "<=" to JSTokenTypes.LE, "<" to JSTokenTypes.LT,
      "++" to JSTokenTypes.PLUSPLUS, "+=" to JSTokenTypes.PLUSEQ, "+" to JSTokenTypes.PLUS,
      "--" to JSTokenTypes.MINUSMINUS, "-=" to JSTokenTypes.MINUSEQ, "-" to JSTokenTypes.MINUS,
      "**=" to JSTokenTypes.MULTMULTEQ, "**" to JSTokenTypes.MULTMULT, "*=" to JSTokenTypes.MULTEQ, "*" to JSTokenTypes.MULT,
      "%=" to JSTokenTypes.PERCEQ, "%" to JSTokenTypes.PERC,
      "&&=" to JSTokenTypes.AND_AND_EQ, "&&" to JSTokenTypes.ANDAND, "&=" to JSTokenTypes.ANDEQ, "&" to JSTokenTypes.AND,
      "||=" to JSTokenTypes.OR_OR_EQ, "||" to JSTokenTypes.OROR, "|=" to JSTokenTypes.OREQ, "|>" to JSTokenTypes.PIPE,
      "|" to JSTokenTypes.OR, "^=" to JSTokenTypes.XOREQ, "^" to JSTokenTypes.XOR, "~" to JSTokenTypes.TILDE,
      "@" to JSTokenTypes.AT, "#" to JSTokenTypes.SHARP, "/=" to JSTokenTypes.DIVEQ, "/" to JSTokenTypes.DIV,
    )

    private fun table(vararg sets: SyntaxElementTypeSet): Map<String, SyntaxElementType> =
      flattenSyntaxElementTypeSets(*sets).filterIsInstance<JSKeywordElementType>().associateBy { it.keyword }

    private val JS_WORDS: SyntaxElementTypeSet = flattenSyntaxElementTypeSets(
      JSKeywordSets.JS_RESERVED_AND_STRICT_KEYWORDS, JSKeywordSets.SpecialWordsHolder.ES6_SPECIAL_WORDS,
      syntaxElementTypeSetOf(JSTokenTypes.UNDEFINED_KEYWORD, JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD, JSTokenTypes.AS_KEYWORD))

    internal val JS_KEYWORDS: Map<String, SyntaxElementType> = table(JS_WORDS)

    internal val TS_KEYWORDS: Map<String, SyntaxElementType> = table(
      JS_WORDS, JSKeywordSets.SpecialWordsHolder.TYPESCRIPT_ONLY_SPECIAL_WORDS,
      syntaxElementTypeSetOf(JSTokenTypes.IS_KEYWORD, JSTokenTypes.OVERRIDE_KEYWORD))

    internal val FLOW_KEYWORDS: Map<String, SyntaxElementType> = table(
      JS_WORDS, JSKeywordSets.SpecialWordsHolder.FLOW_SPECIAL_WORDS,
      syntaxElementTypeSetOf(JSTokenTypes.TYPE_KEYWORD, JSTokenTypes.DECLARE_KEYWORD, JSTokenTypes.MODULE_KEYWORD))

    internal val AS_KEYWORDS: Map<String, SyntaxElementType> = table(
      JS_WORDS, JSKeywordSets.AS_KEYWORDS, JSKeywordSets.SpecialWordsHolder.AS_SPECIAL_WORDS)
  }
}
