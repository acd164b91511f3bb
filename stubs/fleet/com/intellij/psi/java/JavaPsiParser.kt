// Stands in for the Java PSI parser: declarations, blocks, statements and references, nothing more.
package fleet.com.intellij.psi.java

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.ANONYMOUS_CLASS
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.BLOCK_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.BREAK_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.CATCH_SECTION
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.CLASS
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.CLASS_INITIALIZER
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.CODE_BLOCK
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.DECLARATION_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.DO_WHILE_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.ENUM_CONSTANT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.ENUM_CONSTANT_INITIALIZER
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.EXPRESSION_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.FIELD
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.FOREACH_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.FOR_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.IF_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.IMPORT_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.JAVA_FILE
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.LABELED_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.LAMBDA_EXPRESSION
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.LOCAL_VARIABLE
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.METHOD
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.NEW_EXPRESSION
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.PACKAGE_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.PARAMETER
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.PARAMETER_LIST
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.REFERENCE_EXPRESSION
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.RESOURCE_LIST
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.RESOURCE_VARIABLE
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.RETURN_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.SWITCH_EXPRESSION
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.SWITCH_LABEL_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.SWITCH_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.SYNCHRONIZED_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.THROW_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.TRY_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.TYPE_PARAMETER
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.TYPE_PARAMETER_LIST
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.WHILE_STATEMENT
import fleet.com.intellij.psi.standin.StandInLexer
import fleet.com.intellij.psi.standin.StandInParsing

/**
 * Unlike the IntelliJ Platform's Java parser, this parser builds no MODIFIER_LIST, TYPE,
 * EXTENDS_LIST, IMPLEMENTS_LIST, THROWS_LIST, IMPORT_LIST or ANNOTATION nodes. Its modifiers() and
 * typeRef() open no node of their own, so modifiers and types sit directly in their parent.
 */
class JavaPsiParser : FleetPsiParser {
  override val language = SyntaxLanguage("Java")
  override val whitespaces = syntaxElementTypeSetOf(JavaTokenType.WHITE_SPACE)
  override val comments = syntaxElementTypeSetOf(JavaTokenType.END_OF_LINE_COMMENT, JavaTokenType.C_STYLE_COMMENT)
  override fun createLexer(): Lexer = StandInLexer(JavaTokenType.SPEC)
  override fun parse(builder: SyntaxTreeBuilder) = JavaParsing(builder).file()
}

private val MODIFIERS = setOf("public", "protected", "private", "static", "final", "abstract", "native", "synchronized",
  "transient", "volatile", "strictfp", "default")
private val PRIMITIVES = setOf("boolean", "byte", "char", "short", "int", "long", "float", "double", "void")

private class JavaParsing(b: SyntaxTreeBuilder) : StandInParsing(b, JavaTokenType.SPEC, REFERENCE_EXPRESSION) {
  fun file() = node(JAVA_FILE) { statements(null, ::member) }

  private fun keyword() {
    JavaTokenType.SOFT_KEYWORDS[tokenText]?.let { b.remapCurrentToken(it) }
    adv()
  }

  private fun classAhead() = atAny("class", "interface", "enum") || at("@") && nextIs("interface") ||
    atIdent("record") && la(1) == identifier && (laIs(2, "(") || laIs(2, "<"))

  private fun member() {
    when {
      eat(";") -> {}
      at("package") -> node(PACKAGE_STATEMENT) { adv(); expression(false); expect(";") }
      // `import static` also gives IMPORT_STATEMENT here, where the Java parser gives
      // IMPORT_STATIC_STATEMENT.
      at("import") -> node(IMPORT_STATEMENT) { adv(); eat("static"); expression(false); expect(";") }
      else -> {
        val m = b.mark()
        modifiers()
        when {
          classAhead() -> m.done(classDeclaration())
          at("{") -> { codeBlock(); m.done(CLASS_INITIALIZER) }
          atIdent() || at("<") || at(tokenText) && tokenText in PRIMITIVES -> {
            if (at("<")) typeParams()
            if (!(atIdent() && nextIs("("))) typeRef()
            if (atIdent() && nextIs("(")) { methodRest(); m.done(METHOD) } else variables(FIELD, m)
          }
          else -> m.drop()
        }
      }
    }
  }

  private fun modifiers() {
    while (true) {
      if (at("@") && !nextIs("interface")) annotation()
      else if (at(tokenText) && tokenText in MODIFIERS && !(at("default") && (nextIs(":") || nextIs("->")))) adv()
      else if (atIdent("sealed") && la(1) != identifier) keyword()
      else return
    }
  }

  private fun annotation() {
    adv()
    ref()
    while (at(".") && la(1) == identifier) { adv(); ref() }
    if (at("(")) group(")")
  }

  private fun classDeclaration(): SyntaxElementType {
    val isEnum = at("enum")
    if (at("@")) adv()
    keyword()
    name()
    if (at("<")) typeParams()
    // A record header parses as a PARAMETER_LIST of PARAMETER nodes, where the Java parser builds
    // RECORD_HEADER with RECORD_COMPONENT children.
    if (at("(")) params()
    while (atAny("extends", "implements") || atIdent("permits")) {
      keyword()
      do typeRef() while (eat(","))
    }
    if (at("{")) classBody(isEnum)
    return CLASS
  }

  private fun classBody(isEnum: Boolean) {
    adv()
    if (isEnum) {
      while (atIdent() || at("@")) {
        node(ENUM_CONSTANT) {
          modifiers()
          name()
          if (at("(")) group(")")
          if (at("{")) node(ENUM_CONSTANT_INITIALIZER) { classBody(false) }
        }
        if (!eat(",")) break
      }
      eat(";")
    }
    statements("}", ::member)
    expect("}")
  }

  private fun methodRest() {
    name()
    params()
    dims()
    if (at("throws")) { adv(); do typeRef() while (eat(",")) }
    if (eat("default")) expression(false)
    if (at("{")) codeBlock() else expect(";")
  }

  private fun params() = node(PARAMETER_LIST) {
    adv()
    while (b.tokenType != null && !at(")")) {
      node(PARAMETER) { modifiers(); typeRef(); eat("..."); name(); dims() }
      if (!eat(",")) break
    }
    expect(")")
  }

  private fun variables(type: SyntaxElementType, m: SyntaxTreeBuilder.Marker) {
    name(); dims()
    if (eat("=")) expression(false)
    m.done(type)
    while (eat(",")) node(type) { name(); dims(); if (eat("=")) expression(false) }
    expect(";")
  }

  private fun typeParams() = node(TYPE_PARAMETER_LIST) {
    adv()
    do node(TYPE_PARAMETER) {
      modifiers(); name()
      if (eat("extends")) do typeRef() while (eat("&"))
    } while (eat(","))
    expect(">")
  }

  private fun typeRef() {
    while (at("@")) annotation()
    if (atIdent("var") && la(1) == identifier) keyword()
    else if (at(tokenText) && tokenText in PRIMITIVES) adv()
    else if (atIdent()) {
      ref()
      while (true) {
        if (at("<")) typeArgs()
        if (at(".") && la(1) == identifier) { adv(); ref() } else break
      }
    }
    else return
    dims()
  }

  private fun typeArgs() {
    adv()
    while (b.tokenType != null && !at(">")) {
      eat("?")
      if (atAny("extends", "super")) adv()
      typeRef()
      if (!eat(",") && !eat("&")) break
    }
    expect(">")
  }

  private fun dims() {
    while (at("[") && nextIs("]")) { adv(); adv() }
  }

  private fun codeBlock() = braces(CODE_BLOCK, ::statement)

  private fun parens() {
    expect("(")
    expression(false)
    expect(")")
  }

  private fun statement() {
    when {
      eat(";") -> {}
      at("{") -> node(BLOCK_STATEMENT) { codeBlock() }
      at("if") -> node(IF_STATEMENT) { adv(); parens(); statement(); if (eat("else")) statement() }
      at("while") -> node(WHILE_STATEMENT) { adv(); parens(); statement() }
      at("do") -> node(DO_WHILE_STATEMENT) { adv(); statement(); expect("while"); parens(); expect(";") }
      at("for") -> forStatement()
      at("try") -> tryStatement()
      at("switch") -> node(SWITCH_STATEMENT) { switchRest() }
      atAny("case", "default") -> node(SWITCH_LABEL_STATEMENT) {
        adv()
        while (b.tokenType != null && !atAny(":", "->", ";", "{", "}")) if (atIdent()) ref() else atom()
        if (!eat(":")) expect("->")
      }
      at("return") -> node(RETURN_STATEMENT) { adv(); expression(false); expect(";") }
      at("throw") -> node(THROW_STATEMENT) { adv(); expression(false); expect(";") }
      // `continue` also gives BREAK_STATEMENT here, unlike the Java parser's CONTINUE_STATEMENT.
      atAny("break", "continue") -> node(BREAK_STATEMENT) { adv(); if (atIdent()) adv(); expect(";") }
      at("synchronized") && nextIs("(") -> node(SYNCHRONIZED_STATEMENT) { adv(); parens(); codeBlock() }
      atIdent() && nextIs(":") -> node(LABELED_STATEMENT) { adv(); adv(); statement() }
      // A local class is left as a bare CLASS in the code block, where the Java parser wraps it in
      // DECLARATION_STATEMENT.
      lookingAt { modifiers(); classAhead() } -> member()
      // There is no yield branch. `yield x;` passes localVariable() as a LOCAL_VARIABLE named x of
      // type yield, where the Java parser gives YIELD_STATEMENT.
      localVariable() -> {}
      else -> node(EXPRESSION_STATEMENT) { expression(false); expect(";") }
    }
  }

  /** `Type name [= value], ...` as one declaration statement, or nothing when the tokens are not one. */
  private fun localVariable(): Boolean = attempt { d ->
    val v = b.mark()
    modifiers()
    val start = b.currentOffset
    typeRef()
    (b.currentOffset != start && atIdent() && (nextIs("=") || nextIs(";") || nextIs(",") || nextIs("[") || nextIs(":"))).also {
      if (it) {
        variables(LOCAL_VARIABLE, v)
        d.done(DECLARATION_STATEMENT)
      }
    }
  }

  private fun forStatement() {
    if (lookingAt { adv(); adv(); modifiers(); typeRef(); atIdent() && nextIs(":") }) node(FOREACH_STATEMENT) {
      adv(); adv()
      node(PARAMETER) { modifiers(); typeRef(); name() }
      expect(":")
      expression(false)
      expect(")")
      statement()
    }
    else node(FOR_STATEMENT) {
      adv(); expect("(")
      if (!localVariable()) {
        do expression(false) while (eat(","))
        expect(";")
      }
      expression(false)
      expect(";")
      do expression(false) while (eat(","))
      expect(")")
      statement()
    }
  }

  private fun tryStatement() = node(TRY_STATEMENT) {
    adv()
    if (at("(")) node(RESOURCE_LIST) {
      adv()
      while (b.tokenType != null && !at(")")) {
        if (!attempt { m ->
            modifiers()
            val start = b.currentOffset
            typeRef()
            (b.currentOffset != start && atIdent() && nextIs("=")).also { if (it) { name(); adv(); expression(false); m.done(RESOURCE_VARIABLE) } }
          }) expression(false)
        if (!eat(";")) break
      }
      expect(")")
    }
    codeBlock()
    while (at("catch")) node(CATCH_SECTION) {
      adv(); expect("(")
      node(PARAMETER) { modifiers(); typeRef(); while (eat("|")) typeRef(); name() }
      expect(")")
      codeBlock()
    }
    if (eat("finally")) codeBlock()
  }

  // The switch body is an ordinary code block of statements. For example, `case 1 -> f();` gives a
  // SWITCH_LABEL_STATEMENT followed by an EXPRESSION_STATEMENT, where the Java parser builds one
  // SWITCH_LABELED_RULE.
  private fun switchRest() {
    adv()
    parens()
    codeBlock()
  }

  private fun lambdaBody() = if (at("{")) codeBlock() else expression(false)

  /** Whether the parentheses opening here are followed by `->`, scanning raw tokens. */
  private fun lambdaAhead(): Boolean {
    var depth = 0
    var k = 0
    while (true) {
      val type = b.rawLookup(k++) ?: return false
      if (type == spec.types["("]) depth++
      if (type == spec.types[")"] && --depth == 0) break
    }
    while (b.rawLookup(k).let { it == JavaTokenType.WHITE_SPACE || it == JavaTokenType.END_OF_LINE_COMMENT || it == JavaTokenType.C_STYLE_COMMENT }) k++
    return b.rawLookup(k) == spec.types["->"]
  }

  override fun term(nl: Boolean): Boolean {
    when {
      atIdent() && nextIs("->") -> node(LAMBDA_EXPRESSION) {
        node(PARAMETER_LIST) { node(PARAMETER) { adv() } }
        adv()
        lambdaBody()
      }
      at("(") && lambdaAhead() -> node(LAMBDA_EXPRESSION) {
        node(PARAMETER_LIST) {
          adv()
          while (b.tokenType != null && !at(")")) {
            node(PARAMETER) { modifiers(); if (!(atIdent() && (nextIs(",") || nextIs(")")))) typeRef(); name() }
            if (!eat(",")) break
          }
          expect(")")
        }
        expect("->")
        lambdaBody()
      }
      at("new") -> node(NEW_EXPRESSION) {
        adv()
        typeRef()
        while (at("[")) group("]")
        if (at("(")) {
          group(")")
          if (at("{")) node(ANONYMOUS_CLASS) { classBody(false) }
        }
      }
      at("switch") -> node(SWITCH_EXPRESSION) { switchRest() }
      else -> return false
    }
    return true
  }
}
