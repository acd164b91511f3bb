// Stands in for the Go plugin's PSI parser: declarations, types, blocks, statements and references, nothing more.
package fleet.com.goide

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.goide.GoTypes.ANONYMOUS_FIELD_DEFINITION
import fleet.com.goide.GoTypes.BLOCK
import fleet.com.goide.GoTypes.CONST_DECLARATION
import fleet.com.goide.GoTypes.CONST_DEFINITION
import fleet.com.goide.GoTypes.CONST_SPEC
import fleet.com.goide.GoTypes.FIELD_DECLARATION
import fleet.com.goide.GoTypes.FIELD_DEFINITION
import fleet.com.goide.GoTypes.FOR_STATEMENT
import fleet.com.goide.GoTypes.FUNCTION_DECLARATION
import fleet.com.goide.GoTypes.FUNCTION_LIT
import fleet.com.goide.GoTypes.FUNCTION_TYPE
import fleet.com.goide.GoTypes.IF_STATEMENT
import fleet.com.goide.GoTypes.IMPORT_DECLARATION
import fleet.com.goide.GoTypes.IMPORT_SPEC
import fleet.com.goide.GoTypes.INTERFACE_TYPE
import fleet.com.goide.GoTypes.LABELED_STATEMENT
import fleet.com.goide.GoTypes.METHOD_DECLARATION
import fleet.com.goide.GoTypes.METHOD_SPEC
import fleet.com.goide.GoTypes.PACKAGE_CLAUSE
import fleet.com.goide.GoTypes.PARAMETERS
import fleet.com.goide.GoTypes.PARAMETER_DECLARATION
import fleet.com.goide.GoTypes.PARAM_DEFINITION
import fleet.com.goide.GoTypes.RECEIVER
import fleet.com.goide.GoTypes.REFERENCE_EXPRESSION
import fleet.com.goide.GoTypes.RESULT
import fleet.com.goide.GoTypes.RETURN_STATEMENT
import fleet.com.goide.GoTypes.SELECT_STATEMENT
import fleet.com.goide.GoTypes.SHORT_VAR_DECLARATION
import fleet.com.goide.GoTypes.SIGNATURE
import fleet.com.goide.GoTypes.SPEC_TYPE
import fleet.com.goide.GoTypes.STRUCT_TYPE
import fleet.com.goide.GoTypes.SWITCH_STATEMENT
import fleet.com.goide.GoTypes.TYPE_DECLARATION
import fleet.com.goide.GoTypes.TYPE_PARAMETERS
import fleet.com.goide.GoTypes.TYPE_PARAMETER_DECLARATION
import fleet.com.goide.GoTypes.TYPE_SPEC
import fleet.com.goide.GoTypes.VAR_DECLARATION
import fleet.com.goide.GoTypes.VAR_DEFINITION
import fleet.com.goide.GoTypes.VAR_SPEC
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.standin.StandInLexer
import fleet.com.intellij.psi.standin.StandInParsing

class GoPsiParser : FleetPsiParser {
  override val language = SyntaxLanguage("Go")
  override val whitespaces = syntaxElementTypeSetOf(GoTypes.WHITE_SPACE)
  override val comments = syntaxElementTypeSetOf(GoTypes.LINE_COMMENT, GoTypes.MULTILINE_COMMENT)
  override fun createLexer(): Lexer = StandInLexer(GoTypes.SPEC)
  override fun parse(builder: SyntaxTreeBuilder) = GoParsing(builder).file()
}

/** After these, a line break ends the statement (Go's automatic semicolons). */
private val ENDS_LINE = setOf(")", "]", "}", "++", "--", "return", "break", "continue", "fallthrough")
private val VALUES = setOf(GoTypes.IDENTIFIER, GoTypes.STRING, GoTypes.CHAR, GoTypes.NUMBER)
private val TYPE_STARTS = setOf(GoTypes.IDENTIFIER) + listOf("*", "[", "(", "<-", "map", "chan", "func", "struct", "interface")
  .map { GoTypes.SPEC.types.getValue(it) }

private class GoParsing(b: SyntaxTreeBuilder) : StandInParsing(b, GoTypes.SPEC, REFERENCE_EXPRESSION) {
  override val stops = setOf(":")
  private var inHeader = false

  override fun continues() = prevType !in VALUES && prevText !in ENDS_LINE

  /** In an if/for/switch header, `{` opens the block unless it follows a `[]T` or `map[K]V` literal type. */
  override fun stopsHere() = super.stopsHere() || inHeader && at("{") && !(prevType == identifier && prev2Text == "]")

  fun file() = node(GoFileElementType) { statements(null) { statement(true) } }

  private fun statement(top: Boolean) {
    when {
      eat(";") -> {}
      at("package") -> node(PACKAGE_CLAUSE) { adv(); name() }
      at("import") -> node(IMPORT_DECLARATION) {
        adv()
        specs { node(IMPORT_SPEC) { if (atIdent()) name() else eat("."); if (b.tokenType == GoTypes.STRING) adv() } }
      }
      top && at("func") -> function()
      at("type") -> node(TYPE_DECLARATION) {
        adv()
        specs {
          node(TYPE_SPEC) {
            node(SPEC_TYPE) {
              name()
              if (at("[") && la(1) == identifier && !laIs(2, "]")) typeParams()
              eat("=")
              typeExpr()
            }
          }
        }
      }
      at("var") -> node(VAR_DECLARATION) { adv(); specs { valueSpec(VAR_SPEC, VAR_DEFINITION) } }
      at("const") -> node(CONST_DECLARATION) { adv(); specs { valueSpec(CONST_SPEC, CONST_DEFINITION) } }
      at("if") -> node(IF_STATEMENT) {
        adv(); header(); block()
        if (eat("else")) { if (at("if")) statement(false) else block() }
      }
      at("for") -> node(FOR_STATEMENT) { adv(); header(); block() }
      atAny("switch", "select") -> node(if (at("switch")) SWITCH_STATEMENT else SELECT_STATEMENT) { adv(); header(); block() }
      // Case and default clauses get no node of their own here: the keyword, any expression and
      // the colon stay loose in the enclosing block. The Go plugin's parser instead wraps each
      // clause in a case clause node.
      atAny("case", "default") -> { adv(); if (!at(":")) simpleStatement(); expect(":") }
      at("return") -> node(RETURN_STATEMENT) { adv(); if (!newlineBefore()) expressions() }
      // Go and defer get no statement node in this stub, and only the expression after the keyword
      // is parsed. The Go plugin's parser gives each of them its own go or defer statement node.
      atAny("go", "defer") -> { adv(); expression(true) }
      // Break, continue and goto get no statement node here, only a reference when a label follows
      // on the same line. The Go plugin's parser has a statement node for each of them.
      atAny("break", "continue", "goto") -> { adv(); if (atIdent() && !newlineBefore()) ref() }
      at("{") -> block()
      // This labeled statement holds only the label and the colon, with no label definition node,
      // and the statement after it stays outside. In the Go plugin's parser the label is a
      // definition, and the labeled statement takes in the statement that follows.
      atIdent() && nextIs(":") -> node(LABELED_STATEMENT) { adv(); adv() }
      else -> simpleStatement()
    }
  }

  private fun specs(spec: () -> Unit) {
    if (!eat("(")) return spec()
    statements(")") { spec(); eat(";") }
    expect(")")
  }

  private fun valueSpec(type: SyntaxElementType, definition: SyntaxElementType) = node(type) {
    definitions(definition)
    if (!at("=") && !newlineBefore()) typeExpr()
    if (eat("=")) expressions()
  }

  private fun definitions(type: SyntaxElementType) {
    node(type) { name() }
    while (at(",") && la(1) == identifier) { adv(); node(type) { name() } }
  }

  private fun expressions() {
    do expression(true) while (eat(","))
  }

  private fun simpleStatement() {
    var k = 0
    while (la(k) == identifier && laIs(k + 1, ",")) k += 2
    if (la(k) == identifier && laIs(k + 1, ":=")) node(SHORT_VAR_DECLARATION) { definitions(VAR_DEFINITION); adv(); expressions() }
    else expressions()
  }

  private fun header() {
    val outer = inHeader
    inHeader = true
    while (b.tokenType != null && !at("{")) {
      val before = b.currentOffset
      simpleStatement()
      eat(";")
      if (b.currentOffset == before) break
    }
    inHeader = outer
  }

  private fun block() {
    val outer = inHeader
    inHeader = false
    braces(BLOCK) { statement(false) }
    inHeader = outer
  }

  private fun function() {
    val m = b.mark()
    adv()
    val method = at("(")
    if (method) node(RECEIVER) {
      adv()
      if (atIdent() && (la(1) == identifier || laIs(1, "*"))) node(PARAM_DEFINITION) { adv() }
      typeExpr()
      expect(")")
    }
    name()
    if (at("[")) typeParams()
    signature()
    if (at("{")) block()
    m.done(if (method) METHOD_DECLARATION else FUNCTION_DECLARATION)
  }

  private fun signature() = node(SIGNATURE) {
    parameters()
    if (at("(")) node(RESULT) { parameters() }
    else if (b.tokenType in TYPE_STARTS && !newlineBefore()) node(RESULT) { typeExpr() }
  }

  private fun parameters() = node(PARAMETERS) {
    expect("(")
    while (b.tokenType != null && !at(")")) {
      node(PARAMETER_DECLARATION) {
        var k = 0
        while (la(k) == identifier && laIs(k + 1, ",")) k += 2
        if (la(k) == identifier && la(k + 1).let { it != null && !laIs(k + 1, ",") && !laIs(k + 1, ")") && !laIs(k + 1, ".") }) {
          definitions(PARAM_DEFINITION)
        }
        typeExpr()
      }
      if (!eat(",")) break
    }
    expect(")")
  }

  private fun typeParams() = node(TYPE_PARAMETERS) {
    adv()
    while (b.tokenType != null && !at("]")) {
      node(TYPE_PARAMETER_DECLARATION) { definitions(PARAM_DEFINITION); typeExpr() }
      if (!eat(",")) break
    }
    expect("]")
  }

  private fun typeExpr() {
    when {
      atAny("*", "~", "...", "<-") -> { adv(); typeExpr() }
      at("[") -> { adv(); if (!at("]")) expression(false); expect("]"); typeExpr() }
      at("map") -> { adv(); expect("["); typeExpr(); expect("]"); typeExpr() }
      at("chan") -> { adv(); eat("<-"); typeExpr() }
      at("func") -> node(FUNCTION_TYPE) { adv(); signature() }
      at("struct") -> structType()
      at("interface") -> interfaceType()
      at("(") -> { adv(); typeExpr(); expect(")") }
      atIdent() -> {
        ref()
        if (at(".") && la(1) == identifier) { adv(); ref() }
        if (at("[") && !newlineBefore()) group("]")
      }
      else -> return
    }
    while (at("|")) { adv(); typeExpr() }
  }

  private fun structType() = node(STRUCT_TYPE) {
    adv()
    expect("{")
    statements("}") {
      val named = atIdent() && !newlineAfter() && (nextIs(",") || la(1) in TYPE_STARTS)
      node(if (named) FIELD_DECLARATION else ANONYMOUS_FIELD_DEFINITION) {
        if (named) definitions(FIELD_DEFINITION)
        typeExpr()
        if (b.tokenType == GoTypes.STRING) adv()
      }
      eat(";")
    }
    expect("}")
  }

  private fun interfaceType() = node(INTERFACE_TYPE) {
    adv()
    expect("{")
    statements("}") {
      if (atIdent() && nextIs("(")) node(METHOD_SPEC) { name(); signature() } else typeExpr()
      eat(";")
    }
    expect("}")
  }

  override fun term(nl: Boolean): Boolean {
    when {
      at("func") -> node(FUNCTION_LIT) { adv(); signature(); if (at("{")) block() }
      at("struct") -> structType()
      at("interface") -> interfaceType()
      else -> return false
    }
    return true
  }
}
