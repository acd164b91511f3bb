// Stands in for the Kotlin multiplatform parser: declarations, blocks, control structures and references, nothing more.
package fleet.org.jetbrains.kotlin.kmp.parser

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.psi.standin.StandInParsing
import fleet.org.jetbrains.kotlin.KtNodeTypes.BLOCK
import fleet.org.jetbrains.kotlin.KtNodeTypes.BODY
import fleet.org.jetbrains.kotlin.KtNodeTypes.CATCH
import fleet.org.jetbrains.kotlin.KtNodeTypes.CLASS
import fleet.org.jetbrains.kotlin.KtNodeTypes.CLASS_BODY
import fleet.org.jetbrains.kotlin.KtNodeTypes.CLASS_INITIALIZER
import fleet.org.jetbrains.kotlin.KtNodeTypes.CONDITION
import fleet.org.jetbrains.kotlin.KtNodeTypes.DESTRUCTURING_DECLARATION
import fleet.org.jetbrains.kotlin.KtNodeTypes.DESTRUCTURING_DECLARATION_ENTRY
import fleet.org.jetbrains.kotlin.KtNodeTypes.DO_WHILE
import fleet.org.jetbrains.kotlin.KtNodeTypes.ELSE
import fleet.org.jetbrains.kotlin.KtNodeTypes.ENUM_ENTRY
import fleet.org.jetbrains.kotlin.KtNodeTypes.FILE
import fleet.org.jetbrains.kotlin.KtNodeTypes.FINALLY
import fleet.org.jetbrains.kotlin.KtNodeTypes.FOR
import fleet.org.jetbrains.kotlin.KtNodeTypes.FUN
import fleet.org.jetbrains.kotlin.KtNodeTypes.IF
import fleet.org.jetbrains.kotlin.KtNodeTypes.IMPORT_ALIAS
import fleet.org.jetbrains.kotlin.KtNodeTypes.IMPORT_DIRECTIVE
import fleet.org.jetbrains.kotlin.KtNodeTypes.LAMBDA_EXPRESSION
import fleet.org.jetbrains.kotlin.KtNodeTypes.LOOP_RANGE
import fleet.org.jetbrains.kotlin.KtNodeTypes.OBJECT_DECLARATION
import fleet.org.jetbrains.kotlin.KtNodeTypes.PACKAGE_DIRECTIVE
import fleet.org.jetbrains.kotlin.KtNodeTypes.PRIMARY_CONSTRUCTOR
import fleet.org.jetbrains.kotlin.KtNodeTypes.PROPERTY
import fleet.org.jetbrains.kotlin.KtNodeTypes.PROPERTY_ACCESSOR
import fleet.org.jetbrains.kotlin.KtNodeTypes.REFERENCE_EXPRESSION
import fleet.org.jetbrains.kotlin.KtNodeTypes.SECONDARY_CONSTRUCTOR
import fleet.org.jetbrains.kotlin.KtNodeTypes.THEN
import fleet.org.jetbrains.kotlin.KtNodeTypes.TRY
import fleet.org.jetbrains.kotlin.KtNodeTypes.TYPEALIAS
import fleet.org.jetbrains.kotlin.KtNodeTypes.TYPE_PARAMETER
import fleet.org.jetbrains.kotlin.KtNodeTypes.TYPE_PARAMETER_LIST
import fleet.org.jetbrains.kotlin.KtNodeTypes.VALUE_PARAMETER
import fleet.org.jetbrains.kotlin.KtNodeTypes.VALUE_PARAMETER_LIST
import fleet.org.jetbrains.kotlin.KtNodeTypes.WHEN
import fleet.org.jetbrains.kotlin.KtNodeTypes.WHEN_ENTRY
import fleet.org.jetbrains.kotlin.KtNodeTypes.WHILE
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/** Parses a whole Kotlin file (or script) into one FILE node. */
class KotlinParser(private val isScript: Boolean, private val isLazy: Boolean) {
  /**
   * Both constructor flags are ignored: a script parses like any file and every block is parsed at
   * once, while the real parser builds a SCRIPT node for scripts and lazily parsed blocks when
   * isLazy is set.
   */
  fun parse(builder: SyntaxTreeBuilder) = KotlinParsing(builder).file()
}

private val MODIFIERS = KtTokens.SOFT_KEYWORDS.keys - setOf("by", "constructor", "get", "init", "set", "where")
private val CONTINUES_AFTER = setOf(".", "?.", "?:", "&&", "||", "=", "+=", "-=", "*=", "/=", "%=", "==", "!=", "===", "!==",
  "<=", ">=", "+", "-", "*", "/", "%", "..", "..<", "::", "(", "[", ",", "!", "is", "in", "as", "@")
private val CONTINUES_BEFORE = setOf(".", "?.", "?:", "&&", "||", "as", ":")

private val KEYWORD_TYPES = KtTokens.KEYWORDS.values.toSet()

private class KotlinParsing(b: SyntaxTreeBuilder) : StandInParsing(b, KtTokens.SPEC, REFERENCE_EXPRESSION) {
  override val stops = setOf("else", "catch", "finally", "->")
  private var enumSeen = false
  private var inBlock = false

  override fun continues() = prevText in CONTINUES_AFTER || tokenText in CONTINUES_BEFORE

  fun file() = node(FILE) { statements(null, ::statement) }

  // Expressions stay flat token runs with references, so no CALL_EXPRESSION, BINARY_EXPRESSION or
  // DOT_QUALIFIED_EXPRESSION nodes are built, unlike the real parser.
  fun statement() {
    when {
      eat(";") -> {}
      // The real parser always emits a PACKAGE_DIRECTIVE, empty when the file has none; here one
      // exists only when `package` is written.
      at("package") -> node(PACKAGE_DIRECTIVE) { adv(); qualifiedName() }
      // Each import sits directly under the file; the real parser gathers them all under one
      // IMPORT_LIST node.
      at("import") -> node(IMPORT_DIRECTIVE) {
        adv()
        qualifiedName()
        if (at("as")) node(IMPORT_ALIAS) { adv(); name() }
      }
      // modifiers are read twice: first to see whether a declaration follows, then remapped to keywords
      lookingAt { modifiers(false); declarationAhead() } -> b.mark().let { modifiers(true); it.done(declaration()) }
      else -> expression(true)
    }
  }

  private fun declarationAhead() = atAny("class", "interface", "object", "fun", "val", "var", "typealias") ||
    atIdent("init") && nextIs("{") || atIdent("constructor") && nextIs("(")

  /** The current soft keyword, as a keyword. */
  private fun keyword() {
    KtTokens.SOFT_KEYWORDS[tokenText]?.let { b.remapCurrentToken(it) }
    adv()
  }

  // Modifiers and annotations stay loose tokens under the declaration; the real parser wraps them
  // in a MODIFIER_LIST with ANNOTATION_ENTRY nodes.
  private fun modifiers(remap: Boolean) {
    while (true) {
      when {
        at("@") -> annotation()
        atIdent() && tokenText in MODIFIERS && (la(1) == identifier || la(1) in KEYWORD_TYPES || nextIs("@")) -> {
          if (remap && tokenText == "enum") enumSeen = true
          if (remap) keyword() else adv()
        }
        else -> return
      }
    }
  }

  private fun annotation() {
    adv()
    if (atIdent() && nextIs(":")) { adv(); adv() }
    if (at("[")) return group("]")
    qualifiedName()
    if (at("<")) typeArgs()
    if (at("(") && !newlineBefore()) group(")")
  }

  private fun qualifiedName() {
    while (true) {
      if (atIdent()) ref() else if (at("*")) adv() else return
      if (!at(".") || newlineBefore()) return
      adv()
    }
  }

  private fun declaration(): SyntaxElementType {
    when {
      at("fun") && nextIs("interface") -> adv()
      at("fun") -> return function()
      at("val") || at("var") -> return property()
      at("object") -> return objectDeclaration()
      at("typealias") -> {
        adv(); name()
        if (at("<")) typeParams()
        expect("=")
        typeRef()
        return TYPEALIAS
      }
      atIdent("init") -> {
        keyword(); block()
        return CLASS_INITIALIZER
      }
      atIdent("constructor") -> {
        keyword(); valueParams()
        if (eat(":")) { adv(); if (at("(")) group(")") }
        if (at("{")) block()
        return SECONDARY_CONSTRUCTOR
      }
    }
    val isEnum = enumSeen
    enumSeen = false
    adv()
    name()
    if (at("<")) typeParams()
    if (lookingAt { modifiers(false); atIdent("constructor") || at("(") }) node(PRIMARY_CONSTRUCTOR) {
      modifiers(true)
      if (atIdent("constructor")) keyword()
      if (at("(")) valueParams()
    }
    if (eat(":")) superTypes()
    constraints()
    if (at("{")) classBody(isEnum)
    return CLASS
  }

  private fun objectDeclaration(): SyntaxElementType {
    adv()
    if (atIdent() && !newlineBefore()) adv()
    if (eat(":")) superTypes()
    if (at("{")) classBody(false)
    return OBJECT_DECLARATION
  }

  private fun superTypes() {
    do {
      typeRef()
      if (at("(")) group(")")
      if (atIdent("by")) { keyword(); qualifiedName() }
    } while (eat(","))
  }

  private fun constraints() {
    if (!atIdent("where")) return
    keyword()
    do { ref(); expect(":"); typeRef() } while (eat(","))
  }

  private fun classBody(isEnum: Boolean): Unit = node(CLASS_BODY) {
    val outer = inBlock
    inBlock = false
    adv()
    if (isEnum) {
      while (atIdent() || at("@")) {
        node(ENUM_ENTRY) {
          modifiers(true)
          name()
          if (at("(")) group(")")
          if (at("{")) classBody(false)
        }
        if (!eat(",")) break
      }
      eat(";")
    }
    statements("}", ::statement)
    expect("}")
    inBlock = outer
  }

  private fun function(): SyntaxElementType {
    adv()
    if (at("<")) typeParams()
    receiverThenName()
    if (at("(")) valueParams()
    if (eat(":")) typeRef()
    constraints()
    if (at("{")) block() else if (eat("=")) expression(true)
    return FUN
  }

  /** `Receiver.name`: the receiver's names are references, the last name is the declared one. */
  private fun receiverThenName() {
    while (atIdent() && (nextIs(".") || nextIs("<") || nextIs("?"))) {
      ref()
      if (at("<")) typeArgs()
      while (at("?")) adv()
      if (!eat(".")) return
    }
    if (atIdent()) adv()
  }

  private fun property(): SyntaxElementType {
    adv()
    if (at("(")) {
      destructuring()
      if (eat("=")) expression(true)
      return DESTRUCTURING_DECLARATION
    }
    if (at("<")) typeParams()
    receiverThenName()
    if (eat(":")) typeRef()
    constraints()
    if (eat("=")) expression(true) else if (atIdent("by")) { keyword(); expression(true) }
    while (!inBlock && lookingAt { modifiers(false); atIdent("get") || atIdent("set") }) node(PROPERTY_ACCESSOR) {
      modifiers(true)
      keyword()
      if (at("(")) valueParams()
      if (eat(":")) typeRef()
      if (at("{")) block() else if (eat("=")) expression(true)
    }
    return PROPERTY
  }

  private fun destructuring() {
    adv()
    do {
      node(DESTRUCTURING_DECLARATION_ENTRY) { name(); if (eat(":")) typeRef() }
    } while (eat(","))
    expect(")")
  }

  private fun typeParams(): Unit = node(TYPE_PARAMETER_LIST) {
    adv()
    do {
      node(TYPE_PARAMETER) { modifiers(true); eat("in"); name(); if (eat(":")) typeRef() }
    } while (eat(","))
    expect(">")
  }

  private fun valueParams(): Unit = node(VALUE_PARAMETER_LIST) {
    adv()
    while (b.tokenType != null && !at(")")) {
      node(VALUE_PARAMETER) {
        modifiers(true)
        if (atAny("val", "var")) adv()
        if (at("(")) node(DESTRUCTURING_DECLARATION) { destructuring() } else name()
        if (eat(":")) typeRef()
        if (eat("=")) expression(false)
      }
      if (!eat(",")) break
    }
    expect(")")
  }

  // Types are only references and brackets here, with no TYPE_REFERENCE, USER_TYPE or
  // FUNCTION_TYPE nodes as the real parser builds.
  private fun typeRef() {
    while (at("@")) annotation()
    if (atIdent("suspend")) keyword()
    var function = false
    when {
      at("(") -> { group(")"); function = true }
      atIdent() -> ref()
      at("*") -> adv()
      else -> return
    }
    while (true) {
      if (at("<")) typeArgs()
      if (at(".") && la(1) == identifier) { adv(); ref() }
      else if (at(".") && nextIs("(")) { adv(); group(")"); function = true }
      else break
    }
    while (at("?")) adv()
    if (function && at("->")) { adv(); typeRef() }
  }

  // Type arguments get no TYPE_ARGUMENT_LIST or TYPE_PROJECTION node here, unlike the real parser.
  private fun typeArgs() {
    adv()
    do {
      if (at("*")) adv() else {
        if (atIdent("out") && la(1) == identifier) keyword()
        eat("in")
        typeRef()
      }
    } while (eat(","))
    expect(">")
  }

  private fun block(): Unit = node(BLOCK) {
    val outer = inBlock
    inBlock = true
    expect("{")
    statements("}", ::statement)
    expect("}")
    inBlock = outer
  }

  private fun body(): Unit = if (at("{")) block() else expression(true)

  private fun condition() {
    expect("(")
    node(CONDITION) { expression(false) }
    expect(")")
  }

  override fun term(nl: Boolean): Boolean {
    when {
      at("if") -> node(IF) {
        adv(); condition()
        node(THEN) { body() }
        if (eat("else")) node(ELSE) { body() }
      }
      at("when") -> node(WHEN) {
        adv()
        if (eat("(")) {
          if (atAny("val", "var")) statement() else expression(false)
          expect(")")
        }
        expect("{")
        statements("}") {
          if (!eat(";")) node(WHEN_ENTRY) {
            while (b.tokenType != null && !atAny("->", "}")) {
              val before = b.currentOffset
              if (!eat("else")) expression(false)
              eat(",")
              if (b.currentOffset == before) break
            }
            expect("->")
            body()
          }
        }
        expect("}")
      }
      at("try") -> node(TRY) {
        adv(); block()
        while (at("catch")) node(CATCH) { adv(); if (at("(")) valueParams(); block() }
        if (at("finally")) node(FINALLY) { adv(); block() }
      }
      at("for") -> node(FOR) {
        adv(); expect("(")
        if (at("(")) node(DESTRUCTURING_DECLARATION) { destructuring() }
        else node(VALUE_PARAMETER) { modifiers(true); name(); if (eat(":")) typeRef() }
        expect("in")
        node(LOOP_RANGE) { expression(false) }
        expect(")")
        node(BODY) { body() }
      }
      at("while") -> node(WHILE) { adv(); condition(); node(BODY) { body() } }
      at("do") -> node(DO_WHILE) {
        adv()
        node(BODY) { body() }
        expect("while")
        condition()
      }
      // Parameters and BLOCK sit directly under LAMBDA_EXPRESSION; the real parser puts them
      // inside a FUNCTION_LITERAL node.
      at("{") -> node(LAMBDA_EXPRESSION) {
        adv()
        attempt { m ->
          while (true) {
            if (at("(")) node(DESTRUCTURING_DECLARATION) { destructuring() }
            else if (atIdent()) node(VALUE_PARAMETER) { adv(); if (eat(":")) typeRef() }
            if (!eat(",")) break
          }
          at("->").also { if (it) m.done(VALUE_PARAMETER_LIST) }
        }
        eat("->")
        val outer = inBlock
        inBlock = true
        node(BLOCK) { statements("}", ::statement) }
        inBlock = outer
        expect("}")
      }
      at("<") && prevType == identifier && attempt { m ->
        typeArgs()
        (prevText == ">" && (atAny("(", "{", ".", "::", "?.") || b.tokenType == null || newlineBefore())).also { if (it) m.drop() }
      } -> {}
      at("object") -> b.mark().let { it.done(objectDeclaration()) }
      at("fun") -> b.mark().let { it.done(function()) }
      else -> return false
    }
    return true
  }
}
