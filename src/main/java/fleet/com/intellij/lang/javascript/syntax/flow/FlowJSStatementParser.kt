/*
 * Parses Flow statements on top of the ES6 statement parser. It handles type aliases (including
 * opaque ones), enums, `declare` forms and class members itself, and passes everything else to the
 * base class. `declare` forms switch the shared function parser's methodEmptiness to ALWAYS and
 * restore it afterwards; `declare module` bodies also set the type parser's isForcedType.
 * parseClassMember reads that same methodEmptiness flag to tell whether it is inside a declared
 * class. Interfaces and type aliases go to TypeScript statement parser helpers, and the type
 * parser's isOpaqueType flag is set just before each alias is handed over.
 */
package fleet.com.intellij.lang.javascript.syntax.flow

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.parser.WhitespacesBinders

import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6StatementParser
import fleet.com.intellij.lang.javascript.syntax.parsing.FunctionParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParserBase
import fleet.com.intellij.lang.javascript.syntax.parsing.StatementParser
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSOneOfModifiersStructure
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSOrderedModifiersStructure
import fleet.com.intellij.lang.javascript.syntax.typescript.TypeScriptStatementParser
import fleet.com.intellij.lang.javascript.syntax.typescript.TypeScriptTypeParser

class FlowJSStatementParser(parser: FlowJSParser) : ES6StatementParser<FlowJSParser>(parser) {
  /**
   * Interfaces reuse the TypeScript interface grammar, driven by this parser and its builder.
   */
  override fun parseInterfaceNoMarker(clazz: SyntaxTreeBuilder.Marker) {
    TypeScriptStatementParser.parseInterface(clazz, this, parser, builder)
  }

  override fun parseStatement() {
    val firstToken = builder.tokenType
    // `type` starts an alias only when an identifier follows it, so `type = 1` still reaches the
    // base parser as an expression; `opaque` needs `type` right after it.
    if ((firstToken === JSTokenTypes.TYPE_KEYWORD && isIdentifierToken(builder.lookAhead(1))) ||
        firstToken === JSTokenTypes.OPAQUE_KEYWORD && builder.lookAhead(1) === JSTokenTypes.TYPE_KEYWORD) {
      val marker = startAttributeListOwner()
      parseTypeAlias(marker, firstToken)
      return
    }
    if (firstToken === JSTokenTypes.ENUM_KEYWORD) {
      val marker = startAttributeListOwner()
      parseEnumNoMarker(marker)
      return
    }
    // methodEmptiness is saved and restored around the declare statement, so functions inside it
    // parse as bodiless signatures while the statements that follow keep the previous mode.
    if (builder.tokenType === JSTokenTypes.DECLARE_KEYWORD) {
      val functionType = parser.functionParser.methodEmptiness
      parser.functionParser.methodEmptiness = FunctionParser.MethodEmptiness.ALWAYS
      val isParsed = parseDeclareStatement()
      parser.functionParser.methodEmptiness = functionType
      // When parseDeclareStatement declines, no token has been consumed, so the base parser starts
      // again at `declare`.
      if (isParsed) return
    }
    super.parseStatement()
  }

  /**
   * Returns true after consuming `declare module ...` or `declare export ...`. It returns false,
   * consuming nothing, when `declare export` is followed by an exportable-element keyword or
   * `interface`.
   */
  private fun parseDeclareStatement(): Boolean { //declare statements follow unique rules
    if (builder.lookAhead(1) === JSTokenTypes.MODULE_KEYWORD) {
      parseDeclareModule()
      checkForSemicolon()
      return true
    }
    if (builder.lookAhead(1) === JSTokenTypes.EXPORT_KEYWORD &&
        !StatementParser.EXPORTABLE_ELEMENTS_KEYWORDS.containsNullable(builder.lookAhead(2)) &&
        builder.lookAhead(2) !== JSTokenTypes.INTERFACE_KEYWORD) {
      // The `declare` keyword alone becomes the attribute list, and precede() then opens the outer
      // declaration marker so that it starts before that list.
      val attrList = builder.mark()
      builder.advanceLexer() // Declare keyword
      attrList.done(parser.functionParser.attributeListElementType)
      val marker = attrList.precede()
      // `declare export default T;` parses T as a type, while `default function` and `default
      // class` go through the ES6 export path.
      if (builder.lookAhead(1) === JSTokenTypes.DEFAULT_KEYWORD &&
          builder.lookAhead(2) !== JSTokenTypes.FUNCTION_KEYWORD &&
          builder.lookAhead(2) !== JSTokenTypes.CLASS_KEYWORD) {
        builder.advanceLexer() // Export keyword
        builder.advanceLexer() // Default keyword
        parser.typeParser.parseType()
        forceCheckForSemicolon()
        marker.done(FlowJSElementTypes.DECLARE_EXPORT_DECLARATION)

        // The left binder lets a doc comment just before `declare` become part of the declaration
        // node.
        marker.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
      }
      else {
        tryParseES6ExportStatement(marker)
      }
      return true
    }
    return false
  }

  override fun parseDialectSpecificSourceElements(marker: SyntaxTreeBuilder.Marker): Boolean {
    val firstToken = builder.tokenType
    // Unlike parseStatement, no lookahead check is made here, so any `type` or `opaque` token at
    // this point is taken as the start of an alias.
    if (firstToken !== JSTokenTypes.TYPE_KEYWORD && firstToken !== JSTokenTypes.OPAQUE_KEYWORD) {
      return super.parseDialectSpecificSourceElements(marker)
    }
    parseTypeAlias(marker, firstToken)
    return true
  }

  private fun parseTypeAlias(marker: SyntaxTreeBuilder.Marker, firstToken: SyntaxElementType?) {
    // For `opaque type`, the opaque keyword is consumed here. If `type` does not follow, an error
    // is reported and the marker closes as an alias with nothing more in it.
    if (firstToken === JSTokenTypes.OPAQUE_KEYWORD) {
      builder.advanceLexer() // Opaque keyword
      if (builder.tokenType !== JSTokenTypes.TYPE_KEYWORD) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.type.keyword"))
        marker.done(JSElementTypes.TYPESCRIPT_TYPE_ALIAS)
        return
      }
    }
    // The flag is assigned on every alias, true or false, so one opaque alias does not carry
    // opacity into the next.
    parser.typeParser.isOpaqueType = firstToken === JSTokenTypes.OPAQUE_KEYWORD
    TypeScriptStatementParser.parseTypeAlias(marker, builder, parser)
  }

  /**
   * Handles `declare module "name" { ... }`, `declare module Name { ... }` and `declare
   * module.exports: T`. The first two read a braced body, while the third ends after the type. The
   * marker is dropped on a missing name, a missing `{` or end of file, so then no FLOW_MODULE node
   * is built.
   */
  private fun parseDeclareModule() {
    val module = builder.mark()
    val attrList = builder.mark()
    // Consumes `declare`, which is wrapped in its own attribute list.
    builder.advanceLexer()
    attrList.done(parser.functionParser.attributeListElementType)
    builder.advanceLexer() //module keyword

    if (JSTokenTypes.STRING_LITERALS.containsNullable(builder.tokenType)) {
      parser.buildTokenElement(JSElementTypes.LITERAL_EXPRESSION)
    }
    else if (isIdentifierToken(builder.tokenType)) {
      builder.advanceLexer()
    }
    else if (builder.tokenType === JSTokenTypes.DOT && builder.lookAhead(1) === JSTokenTypes.IDENTIFIER) {
      builder.advanceLexer() //dot
      // Any identifier other than `exports` after the dot is reported but still consumed, so
      // parsing goes on with the colon and the type.
      if ("exports" != builder.tokenText) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.exports"))
      }
      builder.advanceLexer()
      JavaScriptParserBase.checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon")
      parser.typeParser.parseType()
      module.done(FlowJSElementTypes.FLOW_MODULE)
      module.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
      return
    }
    else {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.name"))
      module.drop()
      return
    }

    if (builder.tokenType !== JSTokenTypes.LBRACE) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.lbrace"))
      module.drop()
      return
    }

    builder.advanceLexer()
    // Both flags are restored in finally, so the early return at end of file cannot leave the
    // shared parsers in declare mode.
    val methodsMustBeEmpty = parser.functionParser.methodEmptiness
    val forcedType = parser.typeParser.isForcedType
    try {
      parser.functionParser.methodEmptiness = FunctionParser.MethodEmptiness.ALWAYS
      parser.typeParser.isForcedType = true
      while (builder.tokenType !== JSTokenTypes.RBRACE) {
        if (builder.eof()) {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.missing.rbrace"))
          module.drop()
          return
        }

        // A body statement that does not begin with `declare` or `import` is reported but still
        // parsed.
        if (builder.tokenType !== JSTokenTypes.DECLARE_KEYWORD &&
            builder.tokenType !== JSTokenTypes.IMPORT_KEYWORD) {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.declare"))
        }
        parseStatement()
      }
      builder.advanceLexer() //rbrace
    }
    finally {
      parser.functionParser.methodEmptiness = methodsMustBeEmpty
      parser.typeParser.isForcedType = forcedType
    }

    module.done(FlowJSElementTypes.FLOW_MODULE)
    module.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
  }

  override fun parseClassMember() {
    if (parser.functionParser.methodEmptiness === FunctionParser.MethodEmptiness.ALWAYS) {// declare class definitions are surrounded by declare
      val classMember = builder.mark()
      // Modifiers are accepted in the order static, proto, `+`/`-`, get/set. The lambda tells the
      // modifier parser which tokens can start the member name, `[` or a property name, and
      // lexerAdvanced records whether any token was consumed.
      var lexerAdvanced = parser.parseModifiers(DECLARE_CLASS_MEMBER_MODIFIERS, true, IS_MEMBER_NAME_START as (SyntaxTreeBuilder) -> Boolean).contains(
        JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)
      val memberStart = builder.tokenType
      // `[` starts an index signature such as `[key: string]: number`.
      if (memberStart === JSTokenTypes.LBRACKET) {
        TypeScriptTypeParser.parseIndexSignatureNoMarker(classMember, builder, parser, false, false)
        parseClassMembersSeparator()
        return
      }
      if (JSKeywordSets.PROPERTY_NAMES.containsNullable(memberStart)) {
        builder.advanceLexer()
        lexerAdvanced = true
        parser.typeParser.parseInterfaceSimplePropertyOrFunction(classMember)
      }
      else if (memberStart === JSTokenTypes.LPAR || memberStart === JSTokenTypes.LT) {
        // A call signature such as `(x: number): string` counts as advanced when the parameter
        // list had no errors, or when the return type is absent or parsed.
        lexerAdvanced = !parser.functionParser.parseParameterList(false).hasErrors
        lexerAdvanced = lexerAdvanced or (builder.tokenType !== JSTokenTypes.COLON || parser.typeParser.tryParseType())
        classMember.done(JSElementTypes.CALL_SIGNATURE)
      }
      else {
        classMember.drop()
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.declaration"))
      }
      // Ensures at least one token is consumed for each member, so an unrecognised token cannot
      // stall the class body loop.
      if (!lexerAdvanced) {
        builder.advanceLexer()
      }
      parseClassMembersSeparator()
      return
    }
    else if (builder.tokenType === JSTokenTypes.DECLARE_KEYWORD) {
      val classMember = builder.mark()
      // Outside declared classes, `declare` is read as a field modifier in the order declare,
      // static, `+`/`-`, followed by an identifier name.
      val lexerAdvanced = parser.parseModifiers(CLASS_DECLARE_FIELD_MODIFIERS, true) { e: SyntaxTreeBuilder -> JSKeywordSets.IDENTIFIER_NAMES.containsNullable(e.tokenType) }.contains(
        JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)
      if (lexerAdvanced) {//declare is redundant here
        parseMemberVariable(builder.mark(), classMember, false)
        return
      }
      else {
        // When nothing was consumed, the marker is dropped and the base parser handles the member
        // from the same position.
        classMember.drop()
      }
    }
    super.parseClassMember()
  }

  /**
   * Members of a declared class may be separated by a comma or a semicolon.
   */
  private fun parseClassMembersSeparator() {
    if (builder.tokenType === JSTokenTypes.COMMA)
      builder.advanceLexer()
    else
      forceCheckForSemicolon()
  }

  override fun parseClassMemberModifiers(): Set<JSModifiersStructure.JSModifiersParseResult> {
    return parser.parseModifiers(CLASS_MEMBER_MODIFIERS_STRUCTURE, false, IS_MEMBER_NAME_START as (SyntaxTreeBuilder) -> Boolean)
  }

  /**
   * Imports accept both `import type` and `import typeof`, while exports below accept only `export
   * type`.
   */
  override fun shouldParseTypeImports(type: SyntaxElementType?): Boolean {
    return type === JSTokenTypes.TYPE_KEYWORD || type === JSTokenTypes.TYPEOF_KEYWORD
  }

  override fun shouldParseTypeExports(type: SyntaxElementType?): Boolean {
    return type === JSTokenTypes.TYPE_KEYWORD
  }

  override fun parseReferencesList() {
    super.parseReferencesList()
    // Flow's `mixins` clause, parsed after the base extends and implements lists, is built with
    // the class extend list element type.
    if (builder.tokenType === JSTokenTypes.MIXINS_KEYWORD) {
      parseReferenceList(getClassExtendListElementType())
    }
  }

  override fun parseES6ImportOrExportSpecifier(isImport: Boolean, marker: SyntaxTreeBuilder.Marker, stopOnFirstError: Boolean): Boolean {
    val tokenType = builder.tokenType
    // A leading `type` or `typeof` followed by an identifier, as in `import {type Foo}`, is
    // skipped so the base parser sees only the name; `{type}` alone stays a plain name.
    if ((tokenType === JSTokenTypes.TYPE_KEYWORD || tokenType === JSTokenTypes.TYPEOF_KEYWORD) && isIdentifierToken(builder.lookAhead(1))) {
      builder.advanceLexer()
    }
    return super.parseES6ImportOrExportSpecifier(isImport, marker, stopOnFirstError)
  }

  override fun getClassElementType(): SyntaxElementType = FlowJSElementTypes.FLOW_JS_CLASS

  override fun getClassExpressionElementType(): SyntaxElementType = FlowJSElementTypes.FLOW_JS_CLASS_EXPRESSION

  companion object {
    private val DECLARE_CLASS_MEMBER_MODIFIERS: JSModifiersStructure = JSOrderedModifiersStructure(*arrayOf(
      JSModifiersStructureLeaf(JSTokenTypes.STATIC_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.PROTO_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.PLUS, JSTokenTypes.MINUS),
      JSOneOfModifiersStructure(JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD)))

    private val IS_MEMBER_NAME_START = { e: SyntaxTreeBuilder ->
      val type = e.tokenType
      type === JSTokenTypes.LBRACKET || JSKeywordSets.PROPERTY_NAMES.containsNullable(type)
    }


    private val CLASS_DECLARE_FIELD_MODIFIERS = JSOrderedModifiersStructure(*arrayOf(
      JSModifiersStructureLeaf(JSTokenTypes.DECLARE_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.STATIC_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.PLUS, JSTokenTypes.MINUS)))

    /**
     * Regular class members take modifiers in this order, for example `static async *gen()`, and
     * the last token must match IS_MEMBER_NAME_START.
     */
    private val CLASS_MEMBER_MODIFIERS_STRUCTURE = JSOrderedModifiersStructure(*arrayOf(
      JSOneOfModifiersStructure(JSTokenTypes.PRIVATE_KEYWORD, JSTokenTypes.PUBLIC_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.STATIC_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.ACCESSOR_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.PLUS, JSTokenTypes.MINUS),
      JSModifiersStructureLeaf(JSTokenTypes.ASYNC_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.MULT)))
  }
}
