// Stands in for the Python PSI parser: declarations, indented blocks, statements, targets and references, nothing more.
package fleet.com.jetbrains.python

import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.standin.StandInLexer
import fleet.com.intellij.psi.standin.StandInParsing
import fleet.com.jetbrains.python.PyElementTypes.ARGUMENT_LIST
import fleet.com.jetbrains.python.PyElementTypes.ASSIGNMENT_STATEMENT
import fleet.com.jetbrains.python.PyElementTypes.CLASS_DECLARATION
import fleet.com.jetbrains.python.PyElementTypes.DECORATOR_CALL
import fleet.com.jetbrains.python.PyElementTypes.DECORATOR_LIST
import fleet.com.jetbrains.python.PyElementTypes.ELSE_PART
import fleet.com.jetbrains.python.PyElementTypes.EXCEPT_PART
import fleet.com.jetbrains.python.PyElementTypes.FILE
import fleet.com.jetbrains.python.PyElementTypes.FINALLY_PART
import fleet.com.jetbrains.python.PyElementTypes.FOR_STATEMENT
import fleet.com.jetbrains.python.PyElementTypes.FROM_IMPORT_STATEMENT
import fleet.com.jetbrains.python.PyElementTypes.FUNCTION_DECLARATION
import fleet.com.jetbrains.python.PyElementTypes.GLOBAL_STATEMENT
import fleet.com.jetbrains.python.PyElementTypes.IF_PART_ELIF
import fleet.com.jetbrains.python.PyElementTypes.IF_PART_IF
import fleet.com.jetbrains.python.PyElementTypes.IF_STATEMENT
import fleet.com.jetbrains.python.PyElementTypes.IMPORT_ELEMENT
import fleet.com.jetbrains.python.PyElementTypes.IMPORT_STATEMENT
import fleet.com.jetbrains.python.PyElementTypes.KEYWORD_ARGUMENT_EXPRESSION
import fleet.com.jetbrains.python.PyElementTypes.LAMBDA_EXPRESSION
import fleet.com.jetbrains.python.PyElementTypes.NAMED_PARAMETER
import fleet.com.jetbrains.python.PyElementTypes.PARAMETER_LIST
import fleet.com.jetbrains.python.PyElementTypes.REFERENCE_EXPRESSION
import fleet.com.jetbrains.python.PyElementTypes.RETURN_STATEMENT
import fleet.com.jetbrains.python.PyElementTypes.STATEMENT_LIST
import fleet.com.jetbrains.python.PyElementTypes.TARGET_EXPRESSION
import fleet.com.jetbrains.python.PyElementTypes.TRY_EXCEPT_STATEMENT
import fleet.com.jetbrains.python.PyElementTypes.TRY_PART
import fleet.com.jetbrains.python.PyElementTypes.WHILE_STATEMENT
import fleet.com.jetbrains.python.PyElementTypes.WITH_ITEM
import fleet.com.jetbrains.python.PyElementTypes.WITH_STATEMENT

class PythonPsiParser : FleetPsiParser {
  override val language = SyntaxLanguage("Python")
  override val whitespaces = syntaxElementTypeSetOf(PyTokenTypes.SPACE)
  override val comments = syntaxElementTypeSetOf(PyTokenTypes.END_OF_LINE_COMMENT)
  override fun createLexer(): Lexer = StandInLexer(PyTokenTypes.SPEC)
  override fun parse(builder: SyntaxTreeBuilder) = PythonParsing(builder).file()
}

private val ASSIGNMENTS = setOf("=", "+=", "-=", "*=", "/=", "//=", "%=", "**=", "@=", "&=", "|=", "^=", "<<=", ">>=")

private class PythonParsing(b: SyntaxTreeBuilder) : StandInParsing(b, PyTokenTypes.SPEC, REFERENCE_EXPRESSION) {
  override val stops = ASSIGNMENTS + setOf(":", "as")

  fun file() = node(FILE) { statements(null, ::statement) }

  private fun statement() {
    // Block membership is decided by this character count, in which a tab counts as one column,
    // unlike Python, which expands a tab to the next multiple of eight columns.
    val col = column()
    when {
      at("@") -> {
        val m = b.mark()
        node(DECORATOR_LIST) { while (at("@")) node(DECORATOR_CALL) { adv(); expression(true) } }
        if (at("class")) { classRest(col); m.done(CLASS_DECLARATION) }
        else if (atAny("def", "async")) { defRest(col); m.done(FUNCTION_DECLARATION) }
        else m.drop()
      }
      at("class") -> node(CLASS_DECLARATION) { classRest(col) }
      at("def") || at("async") && nextIs("def") -> node(FUNCTION_DECLARATION) { defRest(col) }
      at("async") -> adv()
      at("if") -> node(IF_STATEMENT) {
        node(IF_PART_IF) { adv(); expression(true); suite(col) }
        while (at("elif") && column() == col) node(IF_PART_ELIF) { adv(); expression(true); suite(col) }
        elsePart(col)
      }
      at("while") -> node(WHILE_STATEMENT) { adv(); expression(true); suite(col); elsePart(col) }
      at("for") -> node(FOR_STATEMENT) { adv(); targets(); expect("in"); tuple(); suite(col); elsePart(col) }
      at("try") -> node(TRY_EXCEPT_STATEMENT) {
        node(TRY_PART) { adv(); suite(col) }
        while (at("except") && column() == col) node(EXCEPT_PART) {
          adv(); eat("*")
          if (!at(":")) expression(true)
          if (eat("as")) target()
          suite(col)
        }
        elsePart(col)
        if (at("finally") && column() == col) node(FINALLY_PART) { adv(); suite(col) }
      }
      at("with") -> node(WITH_STATEMENT) {
        adv()
        do node(WITH_ITEM) { expression(true); if (eat("as")) target() } while (eat(","))
        suite(col)
      }
      at("import") -> node(IMPORT_STATEMENT) { adv(); do importElement() while (eat(",")) }
      at("from") -> node(FROM_IMPORT_STATEMENT) {
        adv()
        while (atAny(".", "...")) adv()
        dotted()
        expect("import")
        val parenthesized = eat("(")
        do { if (!eat("*")) importElement() } while (eat(",") && !at(")"))
        if (parenthesized) expect(")")
      }
      at("return") -> node(RETURN_STATEMENT) { adv(); if (!newlineBefore()) tuple() }
      // `nonlocal` also gives GLOBAL_STATEMENT here; the real parser has a separate
      // NONLOCAL_STATEMENT.
      atAny("global", "nonlocal") -> node(GLOBAL_STATEMENT) { adv(); do if (atIdent()) ref() while (eat(",")) }
      // These statements get no node of their own here, unlike the real parser's PASS_STATEMENT,
      // BREAK_STATEMENT, RAISE_STATEMENT and the like.
      atAny("pass", "break", "continue", "del", "raise", "assert") -> { adv(); if (b.tokenType != null && !newlineBefore()) tuple() }
      // Augmented (`x += 1`) and bare annotated (`x: int`) statements also become
      // ASSIGNMENT_STATEMENT here; the real parser builds AUG_ASSIGNMENT_STATEMENT and
      // TYPE_DECLARATION_STATEMENT for them.
      lookingAt { tuple(); at(tokenText) && tokenText in ASSIGNMENTS || at(":") } -> node(ASSIGNMENT_STATEMENT) {
        targets()
        if (eat(":")) expression(true)
        while (at(tokenText) && tokenText in ASSIGNMENTS) {
          adv()
          if (lookingAt { tuple(); at("=") }) targets() else tuple()
        }
      }
      else -> tuple()
    }
    eat(";")
  }

  private fun tuple() {
    do expression(true) while (eat(",") && b.tokenType != null && !newlineBefore())
  }

  private fun classRest(col: Int) {
    adv()
    name()
    if (at("(")) node(ARGUMENT_LIST) { group(")") }
    suite(col)
  }

  private fun defRest(col: Int) {
    eat("async")
    adv()
    name()
    if (at("[")) group("]")
    node(PARAMETER_LIST) {
      expect("(")
      while (b.tokenType != null && !at(")")) {
        if (atAny("/", "*") && (nextIs(",") || nextIs(")"))) adv()
        else node(NAMED_PARAMETER) {
          if (!eat("**")) eat("*")
          name()
          if (eat(":")) expression(false)
          if (eat("=")) expression(false)
        }
        if (!eat(",")) break
      }
      expect(")")
    }
    if (eat("->")) expression(true)
    suite(col)
  }

  /** `:` and the block after it: the rest of the line, or the lines indented deeper than the header at [col]. */
  private fun suite(col: Int) {
    expect(":")
    node(STATEMENT_LIST) {
      val sameLine = b.tokenType != null && !newlineBefore()
      val inner = column()
      if (sameLine || b.tokenType != null && inner > col) {
        do {
          val before = b.currentOffset
          statement()
          if (b.currentOffset == before) { b.error("unexpected '$tokenText'"); adv() }
        } while (b.tokenType != null && if (sameLine) !newlineBefore() else column() >= inner)
      }
    }
  }

  private fun elsePart(col: Int) {
    if (at("else") && column() == col) node(ELSE_PART) { adv(); suite(col) }
  }

  private fun dotted() {
    do if (atIdent()) ref() while (eat("."))
  }

  private fun importElement() = node(IMPORT_ELEMENT) {
    dotted()
    if (eat("as")) target()
  }

  private fun targets(nested: Boolean = false) {
    do target() while (eat(",") && !atAny("=", "in", ")", "]") && b.tokenType != null && (nested || !newlineBefore()))
  }

  /** An assigned name (`x`, `self.x`) as a target holding its IDENTIFIER; tuples and `*x` nest; anything else is an expression. */
  private fun target() {
    when {
      atAny("(", "[") -> {
        val close = if (at("(")) ")" else "]"
        adv()
        if (!at(close)) targets(true)
        expect(close)
      }
      at("*") -> { adv(); target() }
      atIdent() -> {
        var k = 0
        while (laIs(k + 1, ".") && la(k + 2) == identifier) k += 2
        if (laIs(k + 1, "(") || laIs(k + 1, "[")) return expression(true)
        node(TARGET_EXPRESSION) {
          repeat(k / 2) { ref(); adv() }
          adv()
        }
      }
      else -> expression(true)
    }
  }

  override fun term(nl: Boolean): Boolean {
    when {
      // Only the keyword's name goes under KEYWORD_ARGUMENT_EXPRESSION; the real node also holds
      // the value after `=`.
      !nl && atIdent() && nextIs("=") && la(2) != PyTokenTypes.FSTRING_FRAGMENT_END -> node(KEYWORD_ARGUMENT_EXPRESSION) { adv() }
      at("for") || at("async") && nextIs("for") -> { eat("async"); adv(); targets() }
      at("lambda") -> node(LAMBDA_EXPRESSION) {
        adv()
        node(PARAMETER_LIST) {
          while (b.tokenType != null && !at(":")) {
            if (atAny("*", "**", "/")) adv()
            if (atIdent()) node(NAMED_PARAMETER) { adv(); if (eat("=")) expression(false) }
            if (!eat(",")) break
          }
        }
        expect(":")
        expression(nl)
      }
      else -> return false
    }
    return true
  }
}
