/*
 * Parses the ES6 statement forms that the base statement parser does not cover: enums,
 * `import`/`export` statements, class members, members of extends lists, `for await` headers and
 * `decorator` declarations. `parseStatement` sends tokens either to these handlers or to the
 * superclass. A class member goes through several steps in order: `parseClassMember` first tries a
 * `static { }` block, then reads modifiers, then calls `parseStandardClassMember` and
 * `parseNamedClassMember`, which picks between `parseMemberFunction` and `parseMemberVariable`.
 * The parsing context is derived from the modifier results and restored once the member is done.
 * All methods share the builder's token position and its open markers, so each marker must be done
 * or dropped before its caller finishes.
 */
package fleet.com.intellij.lang.javascript.syntax.ecmascript6

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.parser.WhitespacesBinders
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle
import fleet.com.intellij.lang.javascript.syntax.parsing.ExpressionParser
import fleet.com.intellij.lang.javascript.syntax.parsing.FunctionParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParserBase
import fleet.com.intellij.lang.javascript.syntax.parsing.StatementParser
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSOneOfModifiersStructure
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSOrderedModifiersStructure
import fleet.com.intellij.lang.javascript.syntax.parsing.restoreParsingContext
import fleet.com.intellij.lang.javascript.syntax.parsing.saveAndUpdateParsingContext
import fleet.com.intellij.lang.javascript.syntax.typescript.TypeScriptElementTypes

/**
 * Open and generic over the parser type so that dialect subclasses can override the protected
 * hooks, such as member names, suffixes and element types.
 */
open class ES6StatementParser<P : ES6Parser> : StatementParser<P> {
  constructor(parser: P) : super(parser)

  /**
   * Returns true only when an enum was consumed into the caller's marker. Any other token is left
   * for the caller to handle.
   */
  override fun parseDialectSpecificSourceElements(marker: SyntaxTreeBuilder.Marker): Boolean {
    if (builder.tokenType === JSTokenTypes.ENUM_KEYWORD) {
      parseEnumNoMarker(marker)
      return true
    }
    return false
  }

  override fun parseStatement() {
    val tokenType = builder.tokenType
    // ES6 enum handled as a plain statement
    if (tokenType === JSTokenTypes.ENUM_KEYWORD) {
      val marker = startAttributeListOwner()
      parseEnumNoMarker(marker)
      return
    }
    // `import(` and `import.` are not import declarations, so they fall through to the base parser
    // and are parsed as expressions.
    if (tokenType === JSTokenTypes.IMPORT_KEYWORD && builder.lookAhead(1) !== JSTokenTypes.LPAR && builder.lookAhead(1) !== JSTokenTypes.DOT) {
      parseES6ImportStatement()
      return
    }
    if (tokenType === JSTokenTypes.EXPORT_KEYWORD) {
      // If the export form is not recognised, control falls through to the base statement parser.
      if (tryParseES6ExportStatement()) {
        return
      }
    }
    super.parseStatement()
  }

  /**
   * Expects the marker to be started already and finishes it as TYPESCRIPT_ENUM on every path,
   * error paths included. For `enum E { A = 1, B, }` it produces two enum fields inside one
   * ENUM_FIELD_STATEMENT.
   */
  protected fun parseEnumNoMarker(marker: SyntaxTreeBuilder.Marker) {
    require(builder.tokenType === JSTokenTypes.ENUM_KEYWORD)
    builder.advanceLexer() // enum

    if (isIdentifierToken(builder.tokenType)) {
      builder.advanceLexer() // enum name
    }
    else {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.name"))

      // With no name and no `{`, the enum is closed at once so that the tokens after it are not
      // consumed as fields.
      if (builder.tokenType !== JSTokenTypes.LBRACE) {
        marker.done(JSElementTypes.TYPESCRIPT_ENUM)
        return
      }
    }
    if (!JavaScriptParserBase.Companion.checkMatches(
        builder, JSTokenTypes.LBRACE,
        "javascript.parser.message.expected.lbrace"
      )
    ) {
      marker.done(JSElementTypes.TYPESCRIPT_ENUM)
      return
    }

    // Wraps all the fields in one statement node. It is dropped when the braces hold no field, so
    // `enum E {}` gets no empty statement node.
    val varStatement = builder.mark()

    var isDeclarationEmpty = true
    while (!builder.eof() && builder.tokenType !== JSTokenTypes.RBRACE) {
      // On a token that cannot start a field, one error is reported, that token is skipped and the
      // loop ends, so the parse always moves forward.
      if (!isPropertyNameStart(builder.tokenType)) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.property.name"))
        builder.advanceLexer()
        break
      }
      val variable = builder.mark()

      (this.parser as ES6Parser).expressionParser.parsePropertyName()
      if (builder.tokenType === JSTokenTypes.EQ) {
        parseVariableInitializer(false)
      }
      variable.done(TypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD)
      variable.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
      isDeclarationEmpty = false
      // A missing comma ends the list. For `{ A B }` the loop stops after A, and the right-brace
      // check below reports the error at B.
      if (builder.tokenType !== JSTokenTypes.COMMA) break
      builder.advanceLexer() // ,
    }
    if (isDeclarationEmpty) {
      varStatement.drop()
    }
    else {
      varStatement.done(TypeScriptElementTypes.ENUM_FIELD_STATEMENT)
      varStatement.setCustomEdgeTokenBinders(
        JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT,
        WhitespacesBinders.trailingCommentsBinder(JSTokenTypes.END_OF_LINE_COMMENTS)
      )
    }
    // A comma still waiting here is consumed so that the right-brace check looks at the token
    // after it.
    if (builder.tokenType === JSTokenTypes.COMMA) {
      builder.advanceLexer() // optional ","
    }

    JavaScriptParserBase.Companion.checkMatches(
      builder, JSTokenTypes.RBRACE,
      "javascript.parser.message.expected.rbrace"
    )

    // The doc comment before `enum` is bound into the enum node by the left edge binder.
    marker.done(JSElementTypes.TYPESCRIPT_ENUM)
    marker.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
  }

  /**
   * A `static {` block is tried first, then a lone `;` is parsed as an empty statement without a
   * member marker. Everything else goes through modifiers and a named member.
   */
  override fun parseClassMember() {
    if (this.parseStaticBlock()) {
      return
    }
    val classMember = builder.mark()
    val classMemberOffset = builder.currentOffset

    if (builder.tokenType === JSTokenTypes.SEMICOLON) {
      classMember.drop()
      parseEmptyStatement()
      return
    }

    val modifiersParseResults = this.parseClassMemberModifiers()

    // The context depends on the modifiers found, such as async or `*`, and stays in force only
    // while this member is parsed.
    val savedContext = saveAndUpdateParsingContext(modifiersParseResults)

    this.parseStandardClassMember(classMember, modifiersParseResults)

    restoreParsingContext(savedContext)

    // every class member must consume at least one token
    assert(
      builder.currentOffset > classMemberOffset
    )
  }

  protected fun parseStandardClassMember(
    classMember: SyntaxTreeBuilder.Marker,
    modifiersParseResults: Set<JSModifiersStructure.JSModifiersParseResult>,
  ) {
    // Only tokens accepted by the expression parser as property-name starts lead to a named
    // member. Anything else gives an error and the marker is dropped.
    if ((this.parser as ES6Parser).expressionParser.isPropertyNameStart(builder.tokenType)) {
      parseNamedClassMember(classMember, modifiersParseResults)
    }
    else {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.statement"))
      if (!modifiersParseResults.contains(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)) { //to move forward at least one token
        builder.advanceLexer()
      }

      classMember.drop()
    }
  }

  protected open fun parseClassMemberModifiers(): Set<JSModifiersStructure.JSModifiersParseResult> {
    // Uses the ordered class modifier structure and stops when IS_MEMBER_NAME_START says a member
    // name begins. Subclasses can override this with other modifier sets.
    return this.parser.parseModifiers(CLASS_MEMBER_MODIFIERS_STRUCTURE, false, IS_MEMBER_NAME_START)
  }

  protected fun parseStaticBlock(): Boolean {
    // Only `static` directly followed by `{` is a static block. `static foo()` is handled as a
    // modifier. The `static` token gets its own attribute-list node inside the STATIC_BLOCK node.
    if (builder.tokenType === JSTokenTypes.STATIC_KEYWORD && builder.lookAhead(1) === JSTokenTypes.LBRACE) {
      val marker = builder.mark()
      val attributeList = builder.mark()
      builder.advanceLexer() // static
      attributeList.done((parser as ES6Parser).functionParser.attributeListElementType)
      parseBlock()
      marker.done(JSElementTypes.STATIC_BLOCK)
      return true
    }
    return false
  }

  protected fun parseNamedClassMember(
    classMember: SyntaxTreeBuilder.Marker,
    modifiersParseResults: Set<JSModifiersStructure.JSModifiersParseResult>,
  ) {
    // This is the token after the first token of the name. For `foo(` it is LPAR, which makes the
    // member a method.
    var lookahead = builder.lookAhead(1)
    val mark = builder.mark()
    var skipName = false

    val nextToken = builder.tokenType
    // Async, `*` or get/set together with any name start makes the member a method even when no
    // `(` or `<` comes next. For example, `get x {` is still parsed as a method.
    val shouldBeFunc =
      (nextToken === JSTokenTypes.LBRACKET || isIdentifierToken(nextToken) || JSKeywordSets.PROPERTY_NAMES.containsNullable(nextToken) || JSTokenTypes.LITERALS.containsNullable(
        nextToken
      )) &&
      (modifiersParseResults.contains(JSModifiersStructure.JSModifiersParseResult.ASYNC_FOUND) ||
       modifiersParseResults.contains(JSModifiersStructure.JSModifiersParseResult.MULT_FOUND) ||
       modifiersParseResults.contains(JSModifiersStructure.JSModifiersParseResult.GET_SET_FOUND))

    // A computed name `[expr]` is parsed in full, so the token after `]` decides the kind: `[k]()`
    // is a method and `[k] = 1` is a field.
    if (nextToken === JSTokenTypes.LBRACKET) {
      this.parseMemberPropertyWithBrackets()
      skipName = true
      lookahead = builder.tokenType
    }
    if (isPossibleMemberFunctionStart(lookahead) || shouldBeFunc) {
      // A method needs no inner variable node. The classMember marker itself becomes the function
      // node.
      mark.drop()

      val savedContext = saveAndUpdateParsingContext(modifiersParseResults)

      this.parseMemberFunction(classMember, skipName)

      restoreParsingContext(savedContext)
    }
    else {
      this.parseMemberVariable(mark, classMember, skipName)
    }
  }

  protected fun getFieldStatementElementType(): SyntaxElementType = JSElementTypes.FIELD_STATEMENT

  protected open fun parseMemberPropertyWithBrackets() {
    (this.parser as ES6Parser).expressionParser.parsePropertyName()
  }

  /**
   * `(` starts parameters and `<` starts type parameters, so either one after the name means a
   * method.
   */
  protected open fun isPossibleMemberFunctionStart(lookahead: SyntaxElementType?): Boolean {
    return JSTokenTypes.LPAR === lookahead || JSTokenTypes.LT === lookahead
  }

  protected fun parseMemberFunction(classMember: SyntaxTreeBuilder.Marker, skipName: Boolean) {
    if (!skipName) {
      this.parserMemberFunctionName()
    }

    val functionParser = (this.parser as ES6Parser).functionParser

    // Order matters: parameters, then an optional return type, then either a body or a suffix.
    functionParser.parseParameterList(false)

    parser.typeParser.tryParseType()

    if (builder.tokenType === JSTokenTypes.LBRACE) {
      (this.parser as ES6Parser).statementParser.parseFunctionBody()
    }
    else {
      // With no body, a `;` is required by default. Subclasses may accept other endings.
      this.checkMemberFunctionSuffix()
    }
    checkForSemicolon()

    classMember.done(functionParser.functionDeclarationElementType)
    classMember.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
  }

  protected open fun parserMemberFunctionName(): Boolean {
    if (!(this.parser as ES6Parser).functionParser.parseFunctionName(true, FunctionParser.Context.PROPERTY)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.function.name"))
      return false
    }
    return true
  }

  protected open fun checkMemberFunctionSuffix() {
    JavaScriptParserBase.Companion.checkMatches(
      builder, JSTokenTypes.SEMICOLON,
      "javascript.parser.message.expected.lbrace.or.semicolon"
    )
  }

  /**
   * Builds two nested nodes: the FIELD node from `variable` inside the field statement node from
   * `classMember`. The semicolon is checked between the two `done` calls, so it falls inside the
   * statement but outside the field.
   */
  protected fun parseMemberVariable(variable: SyntaxTreeBuilder.Marker, classMember: SyntaxTreeBuilder.Marker, skipName: Boolean) {
    if (!skipName) {
      this.parseMemberVariableName()
    }

    this.parser.typeParser.tryParseType()

    if (builder.tokenType === JSTokenTypes.EQ) {
      this.parseVariableInitializer(true)
    }

    variable.done(this.getFieldElementType())
    variable.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())

    forceCheckForSemicolon()

    classMember.done(getFieldStatementElementType())
    classMember.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
  }

  protected open fun parseMemberVariableName() {
    (this.parser as ES6Parser).expressionParser.parsePropertyName()
  }

  /**
   * Parses one entry of an extends/implements list, such as `Base<T>`, as a left-hand-side
   * expression followed by optional type arguments. When the expression fails, the marker is
   * dropped so that no empty node is left behind.
   */
  override fun parseReferenceListMember(): Boolean {
    val refMember = builder.mark()
    val expressionParser = (this.parser as ES6Parser).expressionParser
    val result: Boolean = expressionParser.parseLeftHandSideExpression(
      setOf(ExpressionParser.ParseLeftHandSideExpressionOptions.IS_IN_EXTENDS_OR_IMPLEMENTS_LIST)
    )
    if (result) {
      this.parser.typeParser.tryParseTypeArgumentList(false, true, true)
      refMember.done(JSElementTypes.EXTENDS_LIST_MEMBER)
    }
    else {
      refMember.drop()
    }
    return result
  }

  override fun parseForLoopHeader(): Boolean {
    require(builder.tokenType === JSTokenTypes.FOR_KEYWORD)
    // `for await (` consumes both keywords and then parses the condition directly. Every other
    // `for` uses the base header.
    if (builder.lookAhead(1) === JSTokenTypes.AWAIT_KEYWORD) {
      builder.advanceLexer() // advance for
      builder.advanceLexer() // advance await
      return parseForLoopHeaderCondition()
    }
    else {
      return super.parseForLoopHeader()
    }
  }

  protected override fun parseES6DecoratorDeclaration(decoratorMark: SyntaxTreeBuilder.Marker) {
    require(JSTokenTypes.DECORATOR_KEYWORD === builder.tokenType)
    builder.advanceLexer()
    if (builder.tokenType !== JSTokenTypes.AT) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.at"))
      decoratorMark.drop()
      return
    }
    val methodsMustBeEmpty: FunctionParser.MethodEmptiness? = (this.parser as ES6Parser).functionParser.methodEmptiness
    builder.advanceLexer()
    if (!(this.parser as ES6Parser).functionParser.parseFunctionName(false, FunctionParser.Context.SOURCE_ELEMENT)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.name"))
      val type = builder.tokenType
      // After a missing name, parsing goes on only when a `{`, a `(` or an allowed `;` follows.
      // Otherwise the declaration is dropped.
      if (type !== JSTokenTypes.LBRACE && type !== JSTokenTypes.LPAR && !(methodsMustBeEmpty != null && type === JSTokenTypes.SEMICOLON)) {
        decoratorMark.drop()
        return
      }
    }
    parser.typeParser.tryParseTypeParameterList()
    if (builder.tokenType === JSTokenTypes.LPAR) {
      (this.parser as ES6Parser).functionParser.parseParameterList(false)
    }
    if (builder.tokenType !== JSTokenTypes.LBRACE) {
      if (methodsMustBeEmpty != null) {
        if (builder.tokenType === JSTokenTypes.SEMICOLON) {
          builder.advanceLexer()
        }
        decoratorMark.done(JSElementTypes.ES6_DECORATOR_DECLARATION)
        return
      }
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.lbrace"))
      decoratorMark.drop()
      return
    }
    // The body may hold only ES7 decorators and must end with `}`. The node is done even when the
    // `}` is missing.
    builder.advanceLexer()
    (this.parser as ES6Parser).functionParser.tryParseES7Decorators()
    if (builder.tokenType !== JSTokenTypes.RBRACE) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.rbrace"))
    }
    else {
      builder.advanceLexer() //}
    }
    decoratorMark.done(JSElementTypes.ES6_DECORATOR_DECLARATION)
  }

  override fun isPossibleStartStatementModifier(token: SyntaxElementType?): Boolean {
    if (token === JSTokenTypes.ASYNC_KEYWORD) {
      // `async` counts as a statement modifier only before `function`. `async(x)` or `async = 1`
      // stays an expression.
      return builder.lookAhead(1) === JSTokenTypes.FUNCTION_KEYWORD
    }
    else {
      return super.isPossibleStartStatementModifier(token)
    }
  }

  protected open fun getFieldElementType(): SyntaxElementType = JSElementTypes.FIELD

  companion object {
    /**
     * Modifiers are read in this order: access, static/async, accessor, get/set, `*`. Static and
     * async are listed in both orders, so `public static async *gen()` and `async static m()` both
     * parse.
     */
    private val CLASS_MEMBER_MODIFIERS_STRUCTURE: JSModifiersStructure = JSOrderedModifiersStructure(
      JSOneOfModifiersStructure(JSTokenTypes.PRIVATE_KEYWORD, JSTokenTypes.PUBLIC_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.STATIC_KEYWORD, JSTokenTypes.ASYNC_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.ASYNC_KEYWORD, JSTokenTypes.STATIC_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.ACCESSOR_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.MULT)
    )

    /**
     * Tells the modifier parser that a member name starts here: a property-name keyword, `*` or
     * `[`. A keyword such as `get` can then be read as a name instead of a modifier.
     */
    private val IS_MEMBER_NAME_START: (SyntaxTreeBuilder) -> Boolean = { it: SyntaxTreeBuilder ->
      val token = it.tokenType
      JSKeywordSets.PROPERTY_NAMES.containsNullable(token) ||
      token === JSTokenTypes.MULT ||
      token === JSTokenTypes.LBRACKET
    }

    @JvmStatic
    protected fun isPropertyNameStart(t: SyntaxElementType?): Boolean {
      // Enum fields can be named by identifiers, string or numeric literals, or a bracketed
      // computed name.
      return JSKeywordSets.IDENTIFIER_NAMES.containsNullable(t) ||
             t === JSTokenTypes.STRING_LITERAL ||
             t === JSTokenTypes.NUMERIC_LITERAL ||
             t === JSTokenTypes.LBRACKET
    }
  }
}
