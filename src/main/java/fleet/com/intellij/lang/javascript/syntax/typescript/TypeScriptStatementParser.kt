/*
 * Extends the ES6 statement parser with TypeScript statement forms: namespaces and ambient
 * modules, `import x = ...` aliases, `export =` and `export as namespace`, type aliases,
 * interfaces, type-only import/export specifiers, and TypeScript class-member and variable syntax.
 * parseStatement and parseDialectSpecificSourceElements look at the current token and a little
 * lookahead, then hand off to a private parse helper or fall back to the superclass. Each helper
 * receives an open Marker, consumes tokens from the shared builder, and on every path must either
 * close that marker with done or drop it. Type alias and interface parsing sit in the companion
 * object so any ES6Parser and StatementParser can call them.
 */
package fleet.com.intellij.lang.javascript.syntax.typescript

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder.Marker
import com.intellij.platform.syntax.parser.WhitespacesBinders

import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6Parser
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6StatementParser
import fleet.com.intellij.lang.javascript.syntax.parsing.FunctionParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParserBase
import fleet.com.intellij.lang.javascript.syntax.parsing.StatementParser
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructure

/**
 * Most overrides below either consume one extra TypeScript token (such as `?`, `!` or `type`) and
 * then defer to the ES6 parent, or catch a token pattern before the parent sees it.
 */
open class TypeScriptStatementParser(parser: TypeScriptParser) : ES6StatementParser<TypeScriptParser>(parser) {

  /**
   * This method and shouldParseTypeImports accept only the `type` keyword; null or any other token
   * gives false.
   */
  override fun shouldParseTypeExports(type: SyntaxElementType?): Boolean {
    return type == JSTokenTypes.TYPE_KEYWORD
  }

  override fun shouldParseTypeImports(type: SyntaxElementType?): Boolean {
    return type == JSTokenTypes.TYPE_KEYWORD
  }

  /**
   * The checks run in order and the first match returns, so `type Foo = ...` becomes a type alias
   * before the parent could read `type` as an identifier.
   */
  override fun parseStatement() {
    val tt = builder.tokenType
    val lookAhead1 = builder.lookAhead(1)

    // `import(` (dynamic import) and `import.` are left to the parent; every other import goes to
    // parseES6ImportStatement.
    if (tt === JSTokenTypes.IMPORT_KEYWORD && lookAhead1 !== JSTokenTypes.LPAR && builder.lookAhead(1) !== JSTokenTypes.DOT) {
      // "import" <name> = ...
      // "import {"
      parseES6ImportStatement()
      return
    }

    if (tt === JSTokenTypes.EXPORT_KEYWORD && tryParseES6ExportStatement()) return

    // A keyword from JSKeywordSets.MODULES starts a module only when an identifier or string
    // literal follows; otherwise it falls through to the parent. `global` is a module only before
    // `{`.
    if (JSKeywordSets.MODULES.containsNullable(tt) && (isIdentifierToken(lookAhead1) || JSTokenTypes.STRING_LITERALS.containsNullable(lookAhead1))
        || (tt === JSTokenTypes.GLOBAL_KEYWORD && lookAhead1 === JSTokenTypes.LBRACE)) {
      val marker = startAttributeListOwner()
      parseModuleNoMarker(marker)
      return
    }

    // `type` and `interface` likewise need an identifier next, so `type = 1` falls through to the
    // parent.
    if (tt === JSTokenTypes.TYPE_KEYWORD && isIdentifierToken(lookAhead1)) {
      val marker = startAttributeListOwner()
      parseTypeAlias(marker)
      return
    }

    if (tt === JSTokenTypes.INTERFACE_KEYWORD && isIdentifierToken(lookAhead1)) {
      val marker = startAttributeListOwner()
      parseInterfaceNoMarker(marker)
      return
    }

    super.parseStatement()
  }

  private fun parseTypeAlias(marker: Marker) {
    Companion.parseTypeAlias(marker, builder, parser)
  }

  /**
   * Only `import [type] Name = ...` is taken here; forms such as `import { a } from` go to the
   * parent.
   */
  override fun parseES6ImportStatement() {
    if (isImportStatement()) {
      val marker = startAttributeListOwner()
      parseImportStatementNoMarker(marker)
      return
    }
    super.parseES6ImportStatement()
  }

  /**
   * Returns true when an identifier at index i is followed by `=`. For `import type Foo =
   * require("m")`, lookahead 1 is `type` and lookahead 2 is `Foo`, not `=`, so i becomes 2 and
   * `Foo =` matches. For `import type = X`, i stays 1, so `type` itself must pass
   * isIdentifierToken as the name.
   */
  private fun isImportStatement(): Boolean {
    // "import" ["type"] <name> = ...
    val lookahead1 = builder.lookAhead(1)
    var i = 1
    if (lookahead1 === JSTokenTypes.TYPE_KEYWORD && builder.lookAhead(i + 1) !== JSTokenTypes.EQ) {
      i++
    }
    return isIdentifierToken(builder.lookAhead(i)) && builder.lookAhead(i + 1) === JSTokenTypes.EQ
  }

  override fun tryParseES6ExportStatement(): Boolean {
    val lookAhead1 = builder.lookAhead(1)
    var res = false
    if (lookAhead1 === JSTokenTypes.EQ) {
      res = true
      parseExportAssignment()
    }
    else if (lookAhead1 === JSTokenTypes.AS_KEYWORD) {
      res = true
      // The marker opens before `export`, which parseGlobalModuleExportNoMarker consumes itself.
      val globalModuleExport = builder.mark()
      parseGlobalModuleExportNoMarker(globalModuleExport)
    }
    // The parent runs only when neither TypeScript form matched; with `||` it is skipped once res
    // is true.
    return res || super.tryParseES6ExportStatement()
  }

  /**
   * Method emptiness is set to POSSIBLY for the module body and restored in finally, so early
   * returns and exceptions both give the caller back its setting.
   */
  private fun parseModuleNoMarker(marker: Marker) {
    val methodsMustBeEmpty = parser.functionParser.methodEmptiness

    try {
      parser.functionParser.methodEmptiness = FunctionParser.MethodEmptiness.POSSIBLY

      // Opened before the keyword. Each dot in a qualified name places a new marker in front of
      // it, so all implicit-module markers start at the same offset.
      val markerBeforeQualifiedName = builder.mark()
      val type = builder.tokenType
      val isGlobalModule = type === JSTokenTypes.GLOBAL_KEYWORD
      builder.advanceLexer()

      // Outermost first. marker is index 0 and is the only entry unless the name has dots.
      val implicitModules = arrayListOf(marker)


      var moduleNameIsLiteral = false
      if (!isGlobalModule) {
        if (JSTokenTypes.STRING_LITERALS.containsNullable(builder.tokenType)) {
          parser.buildTokenElement(JSElementTypes.LITERAL_EXPRESSION)
          moduleNameIsLiteral = true
        }
        else {
          // On failure parseInternalModuleName has already dropped marker, so only the helper
          // marker is left and no module node is built.
          if (!parseInternalModuleName(marker, markerBeforeQualifiedName, implicitModules)) {
            markerBeforeQualifiedName.drop()
            return
          }
        }
      }

      markerBeforeQualifiedName.drop()


      val lbraceNext = builder.tokenType === JSTokenTypes.LBRACE
      // Non-literal names and `global` always parse a block. A string-literal name may instead end
      // with a semicolon, as in `module "x";`.
      if (!moduleNameIsLiteral || lbraceNext) {
        parseBlockAndAttachStatementsDirectly()
      }

      if (moduleNameIsLiteral && !lbraceNext) parser.statementParser.forceCheckForSemicolon()

      // Markers close in reverse order of creation so they nest. For `namespace A.B.C { }` the
      // list has three entries: index 2 becomes TYPESCRIPT_MODULE, and indices 1 and 0 become
      // IMPLICIT_MODULE wrappers around it.
      implicitModules[implicitModules.size - 1].done(JSElementTypes.TYPESCRIPT_MODULE)

      for (i in implicitModules.size - 2 downTo 0) {
        implicitModules[i].done(TypeScriptElementTypes.IMPLICIT_MODULE)
      }

      // Set on the outermost node so a doc comment just before the declaration is bound into it.
      implicitModules[0].setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT,
                                                 WhitespacesBinders.defaultRightBinder())
    }
    finally {
      parser.functionParser.methodEmptiness = methodsMustBeEmpty
    }
  }

  /**
   * Each qualifier is wrapped as a REFERENCE_EXPRESSION by closing refExpr and preceding it. For
   * `A.B.C`, `A` and `A.B` become reference expressions and the marker that would span `A.B.C` is
   * dropped. Each dot also adds one marker to eagerMarkers. If an identifier is missing after a
   * dot, the loop stops but still returns true.
   */
  private fun parseInternalModuleName(eagerMarker: Marker,
                                      markerBeforeQualifiedName: Marker,
                                      eagerMarkers: MutableList<Marker>): Boolean {
    if (!isIdentifierToken(builder.tokenType)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.name"))
      eagerMarker.drop()
      return false
    }
    var refExpr = builder.mark()
    builder.advanceLexer()

    while (builder.tokenType === JSTokenTypes.DOT) {
      refExpr.done(JSElementTypes.REFERENCE_EXPRESSION)
      refExpr = refExpr.precede()

      builder.advanceLexer()
      eagerMarkers.add(markerBeforeQualifiedName.precede())

      if (!checkIdentifier()) break
    }
    refExpr.drop()
    return true
  }

  /**
   * A missing name drops marker entirely. Every later failure still closes marker as
   * IMPORT_STATEMENT, so the reported error lies inside that node.
   */
  private fun parseImportStatementNoMarker(marker: Marker) {
    builder.advanceLexer()

    // `type` is skipped as a modifier only when `=` does not follow it; in `import type = X` it is
    // the name, matching isImportStatement.
    if (builder.tokenType === JSTokenTypes.TYPE_KEYWORD && builder.lookAhead(1) !== JSTokenTypes.EQ) {
      builder.advanceLexer()
    }

    if (!isIdentifierToken(builder.tokenType)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.name"))
      marker.drop()
      return
    }

    builder.advanceLexer()
    if (builder.tokenType !== JSTokenTypes.EQ) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.equal"))
      marker.done(TypeScriptElementTypes.IMPORT_STATEMENT)
      return
    }

    builder.advanceLexer()

    var referenceMarker = builder.mark()
    // Recorded before checkIdentifier advances, so the require check below sees the reference's
    // first token.
    val referenceStartTt = builder.tokenType

    if (!checkIdentifier()) {
      referenceMarker.drop()
      marker.done(TypeScriptElementTypes.IMPORT_STATEMENT)
      return
    }

    // `require(` must be followed by exactly a string literal and `)`. The whole call then becomes
    // EXTERNAL_MODULE_REFERENCE.
    if (referenceStartTt === JSTokenTypes.REQUIRE_KEYWORD && builder.tokenType === JSTokenTypes.LPAR) {
      builder.advanceLexer()
      if (!checkMatches(builder, JSTokenTypes.STRING_LITERAL, "javascript.parser.message.expected.string.literal")
          || !checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")) {
        referenceMarker.drop()
        marker.done(TypeScriptElementTypes.IMPORT_STATEMENT)
        return
      }
      referenceMarker.done(TypeScriptElementTypes.EXTERNAL_MODULE_REFERENCE)
    }
    else {

      // Each dot closes the prefix so far as ENTITY_NAME inside a new marker starting at the same
      // place. `A.B.C` yields ENTITY_NAME(ENTITY_NAME(ENTITY_NAME(A).B).C).
      while (builder.tokenType === JSTokenTypes.DOT) {
        val precede = referenceMarker.precede()
        referenceMarker.done(TypeScriptElementTypes.ENTITY_NAME)
        referenceMarker = precede
        builder.advanceLexer()
        if (!checkIdentifier()) {
          referenceMarker.drop()
          marker.done(TypeScriptElementTypes.IMPORT_STATEMENT)
          return
        }
      }
      referenceMarker.done(TypeScriptElementTypes.ENTITY_NAME)
    }

    parser.statementParser.checkForSemicolon()

    marker.done(TypeScriptElementTypes.IMPORT_STATEMENT)
  }

  /**
   * Parses `export as namespace Name;`. The first two tokens are consumed unchecked, so callers
   * must already have seen `export` and `as`. The node is closed even when `namespace` or the name
   * is missing.
   */
  private fun parseGlobalModuleExportNoMarker(globalExport: Marker) {
    builder.advanceLexer() // "export"
    builder.advanceLexer() // "as"
    if (!checkMatches(builder, JSTokenTypes.NAMESPACE_KEYWORD, "javascript.parser.message.expected.namespace")) {
      globalExport.done(TypeScriptElementTypes.TYPESCRIPT_GLOBAL_MODULE_EXPORT)
      return
    }
    checkIdentifier() //moduleAlias
    checkForSemicolon()
    globalExport.done(TypeScriptElementTypes.TYPESCRIPT_GLOBAL_MODULE_EXPORT)
  }

  /**
   * Parses `export = expression;`. Each require throws IllegalArgumentException unless the tokens
   * are `export` then `=`, so this must only be reached after that lookahead check.
   */
  private fun parseExportAssignment() {
    val exportAssignment = builder.mark()
    require(builder.tokenType === JSTokenTypes.EXPORT_KEYWORD)
    builder.advanceLexer()
    require(builder.tokenType === JSTokenTypes.EQ)
    builder.advanceLexer()
    parser.expressionParser.parseAssignmentExpression(false)
    parser.statementParser.checkForSemicolon()
    exportAssignment.done(TypeScriptElementTypes.EXPORT_ASSIGNMENT)
  }

  /**
   * Returning true means the construct was consumed and the given marker was closed or dropped.
   * Here module, import and type need only the current token; a missing name is reported by the
   * helper.
   */
  override fun parseDialectSpecificSourceElements(marker: Marker): Boolean {
    val token = builder.tokenType
    if (JSKeywordSets.MODULES_AND_GLOBAL_KEYWORDS.containsNullable(token)) {
      parseModuleNoMarker(marker)
      return true
    }
    else {
      if (isGlobalModuleExport()) {
        parseGlobalModuleExportNoMarker(marker)
        return true
      }
    }

    if (token === JSTokenTypes.IMPORT_KEYWORD) {
      parseImportStatementNoMarker(marker)
      return true
    }

    if (token === JSTokenTypes.TYPE_KEYWORD) {
      parseTypeAlias(marker)
      return true
    }

    return super.parseDialectSpecificSourceElements(marker)
  }

  fun isGlobalModuleExport(): Boolean {
    return builder.tokenType === JSTokenTypes.EXPORT_KEYWORD && builder.lookAhead(1) === JSTokenTypes.AS_KEYWORD
  }

  override fun parseInterfaceNoMarker(clazz: Marker) {
    Companion.parseInterface(clazz, this, parser, builder)
  }

  /**
   * A static block is tried first, and when it matches no member marker is opened. Modifiers are
   * consumed before the index-signature check, so in `readonly [key: string]: T` they end up
   * inside classMember.
   */
  override fun parseClassMember() {
    if (parseStaticBlock()) return

    val classMember = builder.mark()
    val modifiersParseResults = parseClassMemberModifiers()
    if (parser.typeParser.isIndexSignatureProperty()) {
      parser.typeParser.parseIndexSignatureNoMarker(classMember, true)
    }
    else {
      parseStandardClassMember(classMember, modifiersParseResults)
    }
  }

  /**
   * The shared IS_MEMBER_NAME_START predicate accepts a property-name start, `*` or `[`.
   */
  override fun parseClassMemberModifiers(): Set<JSModifiersStructure.JSModifiersParseResult> {
    return parser.parseModifiers(CLASS_MEMBER_MODIFIERS_STRUCTURE, false, IS_MEMBER_NAME_START)
  }

  override fun getClassElementType(): SyntaxElementType {
    return JSElementTypes.TYPESCRIPT_CLASS
  }

  override fun getClassExpressionElementType(): SyntaxElementType {
    return JSElementTypes.TYPESCRIPT_CLASS_EXPRESSION
  }

  /**
   * For `export default abstract class`, attributes are parsed speculatively. If that fails, the
   * builder rolls back to the marker and the parent parses from the original position.
   */
  override fun parseES6ExportDefaultAssignmentBody() {
    if (builder.tokenType === JSTokenTypes.ABSTRACT_KEYWORD && builder.lookAhead(1) === JSTokenTypes.CLASS_KEYWORD) {
      val marker = builder.mark()

      val parsed = parser.functionParser.parseAttributesList()
      if (parsed) {
        parseClassNoMarker(marker, true, true)
      }
      else {
        marker.rollbackTo()
        super.parseES6ExportDefaultAssignmentBody()
      }
    }
    else if (builder.tokenType === JSTokenTypes.INTERFACE_KEYWORD) {
      val marker = startAttributeListOwner()
      parseInterfaceNoMarker(marker)
    }
    else super.parseES6ExportDefaultAssignmentBody()
  }

  /**
   * Any token in IDENTIFIER_NAMES is accepted. On failure the offending token is consumed, so the
   * caller is not left on it, and the variable marker is dropped.
   */
  override fun parseVarName(variable: Marker): Boolean {
    if (!JSKeywordSets.IDENTIFIER_NAMES.containsNullable(builder.tokenType)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.variable.name"))
      builder.advanceLexer()
      variable.drop()
      return false
    }

    builder.advanceLexer()

    // Definite assignment assertions "var x!: number".
    if (builder.tokenType === JSTokenTypes.EXCL) {
      builder.advanceLexer()
    }

    return true
  }

  override fun getVariableElementType(): SyntaxElementType {
    return TypeScriptElementTypes.TYPESCRIPT_VARIABLE
  }

  override fun getFieldElementType(): SyntaxElementType {
    return TypeScriptElementTypes.TYPESCRIPT_FIELD
  }

  /**
   * `abstract` counts only before class, type, enum, interface or end of input, so `abstract class
   * C` gives true and `abstract = 1` gives false. `in`, `out`, `override` and `readonly` always
   * give false. Any other token gives the parent's answer, or true when the builder sits at `const
   * enum`.
   */
  override fun isPossibleStartStatementModifier(token: SyntaxElementType?): Boolean {
    return when (token) {
      JSTokenTypes.IN_KEYWORD, JSTokenTypes.OUT_KEYWORD -> false
      JSTokenTypes.ABSTRACT_KEYWORD -> {
        val lookahead1 = builder.lookAhead(1)
        when (lookahead1) {
          null, JSTokenTypes.CLASS_KEYWORD, JSTokenTypes.TYPE_KEYWORD,
          JSTokenTypes.ENUM_KEYWORD, JSTokenTypes.INTERFACE_KEYWORD -> true
          else -> false
        }
      }
      JSTokenTypes.OVERRIDE_KEYWORD, JSTokenTypes.READONLY_KEYWORD -> false
      else -> super.isPossibleStartStatementModifier(token) || Companion.isConstEnum(builder)
    }
  }

  override fun checkMemberFunctionSuffix() {
  }

  override fun isExportDefaultBinding(): Boolean {
    return false
  }

  /**
   * Consumes one optional `?` or `!` after a field name, as in `x?: number` or `y!: string`.
   */
  override fun parseMemberVariableName() {
    super.parseMemberVariableName()

    val type2 = builder.tokenType
    if (type2 === JSTokenTypes.QUEST || type2 === JSTokenTypes.EXCL) {
      builder.advanceLexer()
    }
  }

  /**
   * A `?` after a method name, as in `m?(): void`, is consumed only when the name itself parsed.
   */
  override fun parserMemberFunctionName(): Boolean {
    val result = super.parserMemberFunctionName()
    if (result && builder.tokenType === JSTokenTypes.QUEST) {
      builder.advanceLexer()
    }

    return result
  }

  /**
   * Looks past a `?`: for `m?()`, lookahead1 is `?`, so lookAhead(2), the `(`, is passed to the
   * parent.
   */
  override fun isPossibleMemberFunctionStart(lookahead1: SyntaxElementType?): Boolean {
    return super.isPossibleMemberFunctionStart(
      if (lookahead1 === JSTokenTypes.QUEST) builder.lookAhead(2) else lookahead1)
  }

  /**
   * A leading `type` modifier, as in `import { type A }`, is skipped before the parent parses the
   * specifier.
   */
  override fun parseES6ImportOrExportSpecifier(isImport: Boolean, marker: Marker, stopOnFirstError: Boolean): Boolean {

    if (isTypeOnly()) {
      builder.advanceLexer()
    }

    return super.parseES6ImportOrExportSpecifier(isImport, marker, stopOnFirstError)
  }

  /**
   * Tells `type` as a modifier from `type` as the name. In `type }` no name follows, so false. In
   * `type A }` the token after A is not an identifier, so true. `type A as B` gives true whether
   * or not `as` counts as an identifier. In `type as x }` lookahead 1 is `as`, so false and `type`
   * is the name.
   */
  private fun isTypeOnly(): Boolean {
    if (builder.tokenType !== JSTokenTypes.TYPE_KEYWORD) return false

    val lookAhead1 = builder.lookAhead(1)
    if (!(isIdentifierToken(lookAhead1) || (lookAhead1 === JSTokenTypes.DEFAULT_KEYWORD))) {
      return false
    }

    val lookAhead2 = builder.lookAhead(2)

    if (!isIdentifierToken(lookAhead2)) {
      return true
    }

    val lookAhead3 = builder.lookAhead(3)
    if (isIdentifierToken(lookAhead3)) {
      return lookAhead2 === (JSTokenTypes.AS_KEYWORD)
    }

    return lookAhead1 !== JSTokenTypes.AS_KEYWORD
  }

  /**
   * `implements` is never a class name, so `class implements I` parses with no name;
   * canProceedClassParsing then lets parsing continue.
   */
  override fun isPossibleClassName(firstElement: SyntaxElementType?, mayOmitName: Boolean): Boolean {
    return super.isPossibleClassName(firstElement, mayOmitName) && firstElement !== JSTokenTypes.IMPLEMENTS_KEYWORD
  }

  override fun canProceedClassParsing(elementType: SyntaxElementType?): Boolean {
    return super.canProceedClassParsing(elementType) || elementType === JSTokenTypes.IMPLEMENTS_KEYWORD
  }

  /**
   * Computed names such as `[k]?` or `[k]!` also take one optional `?` or `!`.
   */
  override fun parseMemberPropertyWithBrackets() {
    parser.expressionParser.parsePropertyName()
    if (builder.tokenType === JSTokenTypes.QUEST || builder.tokenType === JSTokenTypes.EXCL) {
      builder.advanceLexer()
    }
  }

  companion object {

    /**
     * Expects `type` as the current token. With no name the marker is dropped and no node is
     * built. Otherwise any type parameters and the aliased type are parsed, and
     * forceCheckForSemicolon runs before the node closes.
     */
    @JvmStatic
    fun parseTypeAlias(marker: Marker, builder: SyntaxTreeBuilder, parser: ES6Parser) {
      builder.advanceLexer()
      if (!parser.isIdentifierToken(builder.tokenType)) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.name"))
        marker.drop()
        return
      }

      builder.advanceLexer()
      parser.typeParser.tryParseTypeParameterList()
      parser.typeParser.parseTypeAliasType()

      parser.statementParser.forceCheckForSemicolon()

      marker.done(JSElementTypes.TYPESCRIPT_TYPE_ALIAS)
      marker.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT,
                                     WhitespacesBinders.defaultRightBinder())
    }

    fun isConstEnum(builder: SyntaxTreeBuilder): Boolean {
      // for const enums
      return builder.tokenType === JSTokenTypes.CONST_KEYWORD &&
             builder.lookAhead(1) === JSTokenTypes.ENUM_KEYWORD
    }

    private val CLASS_MEMBER_MODIFIERS_STRUCTURE: JSModifiersStructure = TypeScriptClassMemberModifiersStructure()

    private val IS_MEMBER_NAME_START = { it: SyntaxTreeBuilder ->
      val tt = it.tokenType
      ES6StatementParser.isPropertyNameStart(tt) ||
      tt === JSTokenTypes.MULT || tt === JSTokenTypes.LBRACKET
    }

    /**
     * Expects `interface` as the current token. With no name, an error is reported and parsing
     * goes on only if statementParser.canProceedClassParsing accepts the token (here
     * `implements`); otherwise the node closes at once. At most one of an extends or implements
     * list is parsed, then the body as an object type. parser.typeParser must be a
     * TypeScriptTypeParser, or the cast throws.
     */
    @JvmStatic
    fun parseInterface(block: Marker, statementParser: StatementParser<*>, parser: ES6Parser, builder: SyntaxTreeBuilder) {
      builder.advanceLexer()
      val startTT = builder.tokenType
      if (!parser.isIdentifierToken(startTT)) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.name"))
        if (!statementParser.canProceedClassParsing(startTT)) {
          block.done(JSElementTypes.TYPESCRIPT_INTERFACE)
          return
        }
      }
      else {
        builder.advanceLexer()
      }

      //Type parameters
      parser.typeParser.tryParseTypeParameterList()

      if (builder.tokenType === JSTokenTypes.EXTENDS_KEYWORD) {
        parser.statementParser.parseReferenceList(JSElementTypes.EXTENDS_LIST)
      }
      else if (builder.tokenType === JSTokenTypes.IMPLEMENTS_KEYWORD) {
        parser.statementParser.parseReferenceList(JSElementTypes.IMPLEMENTS_LIST)
      }

      (parser.typeParser as TypeScriptTypeParser<*>).parseObjectType()
      block.done(JSElementTypes.TYPESCRIPT_INTERFACE)
      block.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT,
                                    WhitespacesBinders.defaultRightBinder())
    }
  }
}
