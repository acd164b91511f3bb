// Stands in for the outside language parsers (Kotlin, Java, Python, Go): recursive-descent helpers they share.
package fleet.com.intellij.psi.standin

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

/**
 * A plain parser over the shared tree builder: declarations put their name as an IDENTIFIER leaf
 * directly under their node; every other identifier is wrapped in a reference node. Expressions
 * are flat token runs (no precedence), brackets nest. Never throws: what it can't read becomes
 * an error node and is skipped.
 */
private const val MAX_DEPTH = 200

abstract class StandInParsing(
  val b: SyntaxTreeBuilder,
  val spec: LexSpec,
  val reference: SyntaxElementType,
) {
  val identifier = spec.identifier
  private val text: CharSequence get() = b.text
  var prevText = ""
  var prev2Text = ""
  var prevType: SyntaxElementType? = null
  private var depth = 0

  val tokenText: String get() = b.tokenText ?: ""
  fun at(s: String) = b.tokenType != null && b.tokenType != identifier && b.tokenText == s
  fun atAny(vararg s: String) = b.tokenType != null && b.tokenType != identifier && b.tokenText in s
  fun atIdent(s: String? = null) = b.tokenType == identifier && (s == null || b.tokenText == s)
  /** The type of the [k]-th token from the current one. */
  fun la(k: Int): SyntaxElementType? = if (k == 0) b.tokenType else b.lookAhead(k)
  fun laIs(k: Int, s: String) = la(k).let { it != null && it == spec.types[s] }
  fun nextIs(s: String) = b.lookAhead(1).let { it != null && it == spec.types[s] }
  fun adv() {
    prev2Text = prevText
    prevText = tokenText
    prevType = b.tokenType
    b.advanceLexer()
  }
  fun eat(s: String): Boolean = at(s).also { if (it) adv() }
  fun expect(s: String) {
    if (!eat(s)) b.error("'$s' expected")
  }

  /** Parses [body] under a marker, which [body] finishes when it returns true; on false the builder goes back and nothing is kept. */
  inline fun attempt(body: (SyntaxTreeBuilder.Marker) -> Boolean): Boolean {
    val saved = Triple(prevText, prev2Text, prevType)
    val m = b.mark()
    if (body(m)) return true
    m.rollbackTo()
    prevText = saved.first
    prev2Text = saved.second
    prevType = saved.third
    return false
  }

  /** Whether [body] finds what it looks for; the builder goes back either way. */
  inline fun lookingAt(body: () -> Boolean): Boolean {
    var found = false
    attempt { found = body(); false }
    return found
  }

  inline fun node(type: SyntaxElementType, body: () -> Unit) {
    val m = b.mark()
    body()
    m.done(type)
  }

  /** The declared name: an IDENTIFIER leaf under the node being built. */
  fun name() {
    if (atIdent()) adv() else b.error("name expected")
  }

  fun ref(): Unit = node(reference) { adv() }

  /** Whether a line break lies between the previous token and the current one (backslash-newline does not count). */
  fun newlineBefore(): Boolean {
    var i = b.currentOffset - 1
    while (i >= 0) {
      when (text[i]) {
        '\n' -> {
          var j = i - 1
          if (j >= 0 && text[j] == '\r') j--
          if (j < 0 || text[j] != '\\') return true
          i = j - 1
        }
        ' ', '\t', '\r', '\u000c' -> i--
        else -> return false
      }
    }
    return true
  }

  /** Whether the current token is the last on its line (a line comment may follow). */
  fun newlineAfter(): Boolean {
    var i = b.currentOffset + tokenText.length
    while (i < text.length && (text[i] == ' ' || text[i] == '\t' || text[i] == '\r')) i++
    return i >= text.length || text[i] == '\n' || text.startsWith(spec.lineCommentStart, i)
  }

  /** Column of the current token. */
  fun column(): Int {
    val o = b.currentOffset
    return o - 1 - text.lastIndexOf('\n', o - 1)
  }

  /** Language constructs inside expressions (lambdas, `if`, `new` ...); true when one was parsed. */
  open fun term(nl: Boolean): Boolean = false

  /** Whether an expression goes on past a line break before the current token. */
  open fun continues(): Boolean = false

  /** Tokens that end an expression wherever they stand. */
  open val stops: Set<String> = emptySet()

  open fun stopsHere(): Boolean = b.tokenType != identifier && tokenText in stops

  /** A flat expression up to a closing bracket, `,`, `;`, a stop token or (with [nl]) a line break. */
  fun expression(nl: Boolean) {
    // past this nesting the tokens are taken one by one, so deep input cannot overflow the stack
    if (depth > MAX_DEPTH) return adv()
    depth++
    var first = true
    while (b.tokenType != null) {
      if (atAny(")", "]", "}", ",", ";") || stopsHere()) break
      if (nl && !first && newlineBefore() && !continues()) break
      first = false
      val template = spec.templates
      if (template != null && b.tokenType == template.openQuote) templateString(template)
      else if (!term(nl)) atom()
    }
    depth--
  }

  /** An expression only when it starts on the current line (after `return` and the like). */
  fun expressionOnLine() {
    if (b.tokenType != null && !newlineBefore()) expression(true)
  }

  fun atom() {
    when {
      atIdent() -> ref()
      at("(") -> group(")")
      at("[") -> group("]")
      at("{") -> group("}")
      else -> adv()
    }
  }

  /** A template string: its names and the expressions of its entries are parsed like code. */
  private fun templateString(t: TemplateTokens) {
    adv()
    while (true) {
      when (b.tokenType) {
        t.part -> adv()
        t.longEntry -> group("}")
        t.shortEntry -> { adv(); if (atIdent()) ref() }
        else -> break
      }
    }
    if (b.tokenType == t.closingQuote) adv()
  }

  /** A bracketed run of expressions and separators, not sensitive to line breaks. */
  fun group(close: String) {
    adv()
    while (b.tokenType != null && !at(close)) {
      val before = b.currentOffset
      expression(false)
      if (atAny(")", "]", "}") && !at(close)) break
      if (b.currentOffset == before) adv()
    }
    expect(close)
  }

  /** Statements up to [close] (or the end); whatever stops a statement without being read is skipped as an error. */
  fun statements(close: String?, statement: () -> Unit) {
    depth++
    while (b.tokenType != null && !(close != null && at(close))) {
      val before = b.currentOffset
      if (depth > MAX_DEPTH) adv() else statement()
      if (b.currentOffset == before) {
        b.error("unexpected '$tokenText'")
        adv()
      }
    }
    depth--
  }

  /** `{ statements }` as one node of [type]. */
  fun braces(type: SyntaxElementType, statement: () -> Unit): Unit = node(type) {
    expect("{")
    statements("}", statement)
    expect("}")
  }
}
