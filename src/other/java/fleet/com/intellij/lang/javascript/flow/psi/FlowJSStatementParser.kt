/*
 * Parses Flow statements on top of the ES6 statement parser: type and opaque type aliases, enums,
 * `declare module` blocks, `declare export` forms and signature-only class members. parseStatement
 * picks a path from the leading token, and declare statements go through parseDeclareStatement and
 * parseDeclareModule. Those paths set builder user data (method emptiness, forced type, opaque
 * flag) that the function and type parsers read, and they restore the earlier values once the
 * nested parse is done. Interface and type alias grammar is handed to the TypeScript statement
 * parser. When method emptiness is ALWAYS, class members take their own path, parsed as signatures
 * separated by commas or semicolons.
 */
package fleet.com.intellij.lang.javascript.flow.psi

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.WhitespacesBinders
import fleet.com.intellij.lang.ecmascript6.parsing.ES6StatementParser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptPsiTypeParser
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptStatementParser
import fleet.com.intellij.lang.javascript.flow.flowJSElementTypes
import fleet.com.intellij.lang.javascript.parsing.JSFunctionParser
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParserBase
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSOneOfModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSOrderedModifiersStructure
import fleet.com.intellij.psi.tree.IElementType
import java.util.EnumSet
import java.util.function.Predicate

class FlowJSStatementParser(parser: FlowJSParser) : ES6StatementParser<FlowJSParser>(parser) {

  override fun parseInterfaceNoMarker(clazz: PsiBuilder.Marker) {
    // Flow interfaces reuse the TypeScript interface grammar, driven by this parser and its
    // builder.
    TypeScriptStatementParser.parseInterface(clazz, this, parser, builder)
  }

  override fun parseStatement() {
    val firstToken = builder.getTokenType()
    // `type` counts as an alias only when an identifier follows, so code such as `type = 1` still
    // reaches the base parser. `opaque` needs `type` right after it.
    if (firstToken === JSTokenTypes.TYPE_KEYWORD && isIdentifierToken(builder.lookAhead(1))
        || firstToken === JSTokenTypes.OPAQUE_KEYWORD && builder.lookAhead(1) === JSTokenTypes.TYPE_KEYWORD) {
      var marker = startAttributeListOwner()
      // The `!!` holds because firstToken was just matched against a keyword.
      parseTypeAlias(marker, firstToken!!)
    }
    else if (firstToken === JSTokenTypes.ENUM_KEYWORD) {
      var marker = startAttributeListOwner()
      parseEnumNoMarker(marker)
    }
    else if (builder.getTokenType() === JSTokenTypes.DECLARE_KEYWORD) {
      // Saves the current emptiness mode and forces ALWAYS, so functions and class bodies inside
      // the declaration parse as signatures only. The saved value is put back before any fallback
      // parse.
      val functionType = builder.getUserData<JSFunctionParser.MethodEmptiness>(JSFunctionParser.methodsEmptinessKey)
      builder.putUserData<JSFunctionParser.MethodEmptiness>(JSFunctionParser.methodsEmptinessKey, JSFunctionParser.MethodEmptiness.ALWAYS)
      val parsed = parseDeclareStatement()
      builder.putUserData<JSFunctionParser.MethodEmptiness>(JSFunctionParser.methodsEmptinessKey, functionType)
      // A false result means no token was consumed (for example `declare function` or `declare
      // var`). The base parser then handles the statement with the restored emptiness mode.
      if (!parsed) super.parseStatement()
    }
    else {
      super.parseStatement()
    }
  }

  /**
   * Returns true only after consuming a `declare module` or `declare export` form. It returns
   * false without moving the lexer.
   */
  private fun parseDeclareStatement(): Boolean {
    if (builder.lookAhead(1) === JSTokenTypes.MODULE_KEYWORD) {
      parseDeclareModule()
      checkForSemicolon()
      return true
    }

    // Exports of the listed keyword set or of an interface are left to the base parser, because
    // this method returns false for them.
    if (builder.lookAhead(1) === JSTokenTypes.EXPORT_KEYWORD
        && !EXPORTABLE_ELEMENTS_KEYWORDS.contains(builder.lookAhead(2))
        && builder.lookAhead(2) !== JSTokenTypes.INTERFACE_KEYWORD) {
      // `declare` becomes its own attribute-list node. The outer marker then precedes it so the
      // whole statement wraps that list.
      var attrList = builder.mark()
      builder.advanceLexer()

      attrList.done(parser.functionParser.attributeListElementType)

      var marker = attrList.precede()

      // Look-ahead is relative to the current `export` token. `declare export default T` is taken
      // here, but `default function` and `default class` go to the ES6 export path.
      if (builder.lookAhead(1) === JSTokenTypes.DEFAULT_KEYWORD &&
          builder.lookAhead(2) !== JSTokenTypes.FUNCTION_KEYWORD &&
          builder.lookAhead(2) !== JSTokenTypes.CLASS_KEYWORD) {
        builder.advanceLexer()
        LOG.assertTrue(builder.getTokenType() === JSTokenTypes.DEFAULT_KEYWORD)
        builder.advanceLexer()
        parser.typeParser.parseType()
        forceCheckForSemicolon()
        marker.done(flowJSElementTypes.declareExportDeclaration)
        // Edge binders pull a leading doc comment into the declaration node.
        marker.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
      }
      else {
        // The ES6 export parser fills the marker that already holds the `declare` attribute list.
        tryParseES6ExportStatement(marker)
      }

      return true
    }

    return false
  }

  /**
   * Takes over only at a `type` or `opaque` token. Unlike parseStatement, it skips the identifier
   * look-ahead and always parses an alias into the given marker.
   */
  override fun parseDialectSpecificSourceElements(marker: PsiBuilder.Marker): Boolean {
    val firstToken = builder.getTokenType()
    if (firstToken !== JSTokenTypes.TYPE_KEYWORD && firstToken !== JSTokenTypes.OPAQUE_KEYWORD) {
      return super.parseDialectSpecificSourceElements(marker)
    }

    parseTypeAlias(marker, firstToken!!)
    return true
  }

  private fun parseTypeAlias(marker: PsiBuilder.Marker, firstToken: IElementType) {
    // After `opaque` a `type` keyword is required. If it is missing, the node is closed as a type
    // alias holding only `opaque` and an error.
    if (firstToken === JSTokenTypes.OPAQUE_KEYWORD) {
      builder.advanceLexer()
      if (builder.getTokenType() !== JSTokenTypes.TYPE_KEYWORD) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type.keyword"))
        marker.done(JSElementTypes.TYPESCRIPT_TYPE_ALIAS)
        return
      }
    }
    // The flag is written on every call, true or false, so an earlier opaque alias cannot mark a
    // later plain one.
    builder.putUserData(FlowJSPsiTypeParser.OPAQUE_TYPE_KEY, firstToken === JSTokenTypes.OPAQUE_KEYWORD)
    TypeScriptStatementParser.parseTypeAlias(marker, builder, parser)
  }

  /**
   * The caller guarantees the tokens are `declare module`. The name may be a string literal, an
   * identifier, or `.exports: Type`, which has no body.
   */
  private fun parseDeclareModule() {
    var moduleMarker = builder.mark()
    var attrListMarker = builder.mark()
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.DECLARE_KEYWORD)
    builder.advanceLexer()
    attrListMarker.done(parser.functionParser.attributeListElementType)

    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.MODULE_KEYWORD)
    builder.advanceLexer()

    if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) {
      parser.buildTokenElement(JSElementTypes.LITERAL_EXPRESSION)
    }
    else if (isIdentifierToken(builder.getTokenType())) {
      builder.advanceLexer()
    }
    else {
      // `declare module.exports: Type`
      if (builder.getTokenType() === JSTokenTypes.DOT && builder.lookAhead(1) === JSTokenTypes.IDENTIFIER) {
        builder.advanceLexer()
        // The identifier after the dot is expected to read `exports`. Any other text is reported
        // but parsing goes on.
        if ("exports" != builder.getTokenText()) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.exports"))
        }

        builder.advanceLexer()

        JavaScriptParserBase.checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon")
        parser.typeParser.parseType()

        moduleMarker.done(flowJSElementTypes.flowModule)
        moduleMarker.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
        return
      }
      else {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
        // Dropping the marker leaves the consumed tokens at the enclosing level instead of in a
        // module node.
        moduleMarker.drop()
        return
      }
    }

    if (builder.getTokenType() !== JSTokenTypes.LBRACE) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.lbrace"))
      moduleMarker.drop()
      return
    }

    builder.advanceLexer()

    // The emptiness mode and forced-type flag hold for the whole block body. The finally block
    // restores them, also on the early return at end of file.
    val methodsMustBeEmpty = builder.getUserData(JSFunctionParser.methodsEmptinessKey)
    val forcedType = builder.getUserData(FlowJSPsiTypeParser.FORCED_TYPE_KEY)
    try {
      builder.putUserData(JSFunctionParser.methodsEmptinessKey, JSFunctionParser.MethodEmptiness.ALWAYS)
      builder.putUserData(FlowJSPsiTypeParser.FORCED_TYPE_KEY, true)

      while (builder.getTokenType() !== JSTokenTypes.RBRACE) {
        if (builder.eof()) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.missing.rbrace"))
          moduleMarker.drop()
          return
        }

        // Statements other than `declare` or `import` are flagged, yet still parsed.
        if (builder.getTokenType() !== JSTokenTypes.DECLARE_KEYWORD && builder.getTokenType() !== JSTokenTypes.IMPORT_KEYWORD) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.declare"))
        }

        parseStatement()
      }

      // Consumes the closing brace that ended the loop.
      builder.advanceLexer()
    }
    finally {
      builder.putUserData(JSFunctionParser.methodsEmptinessKey, methodsMustBeEmpty)
      builder.putUserData(FlowJSPsiTypeParser.FORCED_TYPE_KEY, forcedType)
    }

    moduleMarker.done(flowJSElementTypes.flowModule)
    moduleMarker.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER);
  }

  override fun parseClassMember() {
    // In declare contexts every member is a signature. The path is index signature, named property
    // or method, call signature, or error.
    if (builder.getUserData(JSFunctionParser.methodsEmptinessKey) === JSFunctionParser.MethodEmptiness.ALWAYS) {
      var classMember = builder.mark()

      // Modifiers must come in the order static, proto, `+`/`-`, get/set. lexerAdvanced records
      // whether any of them consumed a token.
      var lexerAdvanced = parser.parseModifiers(DECLARE_CLASS_MEMBER_MODIFIERS, true, IS_MEMBER_NAME_START)
        .contains(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)

      val memberStart = builder.getTokenType()
      if (memberStart === JSTokenTypes.LBRACKET) {
        // Handles `[key: K]: V` members. The helper completes classMember itself.
        TypeScriptPsiTypeParser.parseIndexSignatureNoMarker(classMember, builder, parser, false, false)
        parseClassMembersSeparator()
        return
      }

      // Moves past the name, then parses a property type or method signature into classMember.
      if (JSKeywordSets.PROPERTY_NAMES.contains(memberStart)) {
        builder.advanceLexer()
        lexerAdvanced = true
        parser.typeParser.parseInterfaceSimplePropertyOrFunction(classMember)
      }
      else if (memberStart === JSTokenTypes.LPAR || memberStart === JSTokenTypes.LT) {
        // For `(x: T): R` or `<T>(x: T)`, an error-free parameter list counts as progress.
        lexerAdvanced = !parser.functionParser.parseParameterList(false).hasErrors
        // Kotlin's `or` is not short-circuit, so after a colon the return type is parsed even when
        // lexerAdvanced is already true. The inner `||` skips tryParseType when there is no colon.
        lexerAdvanced = lexerAdvanced or (builder.getTokenType() !== JSTokenTypes.COLON || parser.typeParser.tryParseType())
        classMember.done(JSElementTypes.CALL_SIGNATURE)
      }
      else {
        classMember.drop()
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.declaration"))
      }

      // If nothing was consumed, one token is skipped so that repeated calls move through the
      // class body.
      if (!lexerAdvanced) builder.advanceLexer()

      parseClassMembersSeparator()
      return
    }

    // Outside declare contexts, handles fields like `declare static +x: T`, where modifiers must
    // be followed by an identifier name. If no modifier consumed a token, the marker is dropped
    // and the base parser runs.
    if (builder.getTokenType() === JSTokenTypes.DECLARE_KEYWORD) {
      val classMember = builder.mark()
      var lexerAdvanced = parser.parseModifiers(CLASS_DECLARE_FIELD_MODIFIERS,
                                                true) { b -> JSKeywordSets.IDENTIFIER_NAMES.contains(b.getTokenType()) }
        .contains(
          JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)
      if (lexerAdvanced) {
        val variable = builder.mark()
        parseMemberVariable(variable, classMember, false)
        return
      }
      classMember.drop()
    }

    super.parseClassMember()
  }

  /**
   * Members may end with a comma. Otherwise the semicolon check is forced.
   */
  private fun parseClassMembersSeparator() {
    if (builder.getTokenType() === JSTokenTypes.COMMA) {
      builder.advanceLexer()
    }
    else {
      forceCheckForSemicolon()
    }
  }

  /**
   * Ordinary member modifiers are accepted in this order: private/public, static, accessor,
   * variance, async, get/set, `*`.
   */
  override fun parseClassMemberModifiers(): EnumSet<JSModifiersStructure.JSModifiersParseResult> {
    return parser.parseModifiers(CLASS_MEMBER_MODIFIERS_STRUCTURE, false, IS_MEMBER_NAME_START)
  }

  override fun shouldParseTypeImports(type: IElementType?): Boolean {
    // Import specifiers may carry `type` or `typeof`, but export specifiers only take `type`.
    return type === JSTokenTypes.TYPE_KEYWORD || type === JSTokenTypes.TYPEOF_KEYWORD
  }

  override fun shouldParseTypeExports(type: IElementType?): Boolean {
    return type === JSTokenTypes.TYPE_KEYWORD
  }

  /**
   * A `mixins` clause after the base extends/implements lists is parsed with the class extend list
   * element type.
   */
  override fun parseReferencesList() {
    super.parseReferencesList()
    if (builder.getTokenType() === JSTokenTypes.MIXINS_KEYWORD) {
      parseReferenceList(classExtendListElementType)
    }
  }

  override fun parseES6ImportOrExportSpecifier(isImport: Boolean, marker: PsiBuilder.Marker, stopOnFirstError: Boolean): Boolean {
    val tokenType = builder.getTokenType()
    // In `import { type Foo }`, the prefix is consumed as a bare token inside the specifier. In
    // `import { type }`, no identifier follows, so `type` stays the name.
    if ((tokenType === JSTokenTypes.TYPE_KEYWORD || tokenType === JSTokenTypes.TYPEOF_KEYWORD) &&
        isIdentifierToken(builder.lookAhead(1))) {
      builder.advanceLexer()
    }

    return super.parseES6ImportOrExportSpecifier(isImport, marker, stopOnFirstError)
  }

  /**
   * Classes and class expressions build Flow-specific element types.
   */
  override val classElementType: IElementType
    get() = flowJSElementTypes.flowJsClass


  override val classExpressionElementType: IElementType
    get() = flowJSElementTypes.flowJsClassExpression

  companion object {
    /**
     * Modifier order for signature-only members: static, proto, one of `+`/`-`, one of get/set.
     */
    private val DECLARE_CLASS_MEMBER_MODIFIERS: JSModifiersStructure = JSOrderedModifiersStructure(
      JSModifiersStructureLeaf(JSTokenTypes.STATIC_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.PROTO_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.PLUS, JSTokenTypes.MINUS),
      JSOneOfModifiersStructure(JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD)
    )

    /**
     * Member-name-start test passed to parseModifiers: true at `[` or at any property-name token.
     */
    private val IS_MEMBER_NAME_START = Predicate<PsiBuilder> { b ->
      val tokenType = b.getTokenType()
      tokenType === JSTokenTypes.LBRACKET || JSKeywordSets.PROPERTY_NAMES.contains(tokenType)
    }

    /**
     * Modifier order for `declare` fields outside declare contexts: declare, static, one of
     * `+`/`-`.
     */
    private val CLASS_DECLARE_FIELD_MODIFIERS: JSModifiersStructure = JSOrderedModifiersStructure(
      JSModifiersStructureLeaf(JSTokenTypes.DECLARE_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.STATIC_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.PLUS, JSTokenTypes.MINUS))

    private val CLASS_MEMBER_MODIFIERS_STRUCTURE: JSModifiersStructure = JSOrderedModifiersStructure(
      JSOneOfModifiersStructure(JSTokenTypes.PRIVATE_KEYWORD, JSTokenTypes.PUBLIC_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.STATIC_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.ACCESSOR_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.PLUS, JSTokenTypes.MINUS),
      JSModifiersStructureLeaf(JSTokenTypes.ASYNC_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.MULT)
    )
  }
}
