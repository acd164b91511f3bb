/*
 * Parses JavaScript-family expressions into syntax-tree nodes with a SyntaxTreeBuilder, by
 * recursive descent from comma expressions down through assignment, conditional, binary, exponent,
 * unary, postfix, member/call chains and primary expressions. Each level opens a marker and lets
 * the lower level consume tokens. It then completes the marker with an element type, drops it when
 * no wrapper is needed, or calls precede on a completed marker to wrap it, which builds
 * left-nested chains such as a.b(c)[d]. Object and array literals share code with destructuring
 * patterns. Nesting of object literals, binary operators and comma lists is capped by
 * parser.maxTreeDepth.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.Logger
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.logger.noopLogger
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.parser.WhitespacesBinders

import fleet.com.intellij.lang.javascript.syntax.DialectOptionHolder
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle
import fleet.com.intellij.lang.javascript.syntax.dialects.JSLanguageFeature
import fleet.com.intellij.lang.javascript.syntax.hasFeature
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSOneOfModifiersStructure
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSOrderedModifiersStructure

/**
 * Base expression parser reached through parser, which also supplies the builder and the sibling
 * function, statement, type and XML parsers; the open hooks below let dialect subclasses change
 * element types and add syntax without touching the core loops.
 */
open class ExpressionParser<T : JavaScriptParser>(parser: T) : JavaScriptParserBase<T>(parser) {

  /**
   * Flags for parseLeftHandSideExpression: ONLY_MEMBER_EXPRESSION stops the chain before a call's
   * ( and before a trailing :: bind, DISALLOW_INDEXER stops it before [, and
   * IS_IN_EXTENDS_OR_IMPLEMENTS_LIST is only forwarded to the dialect-specific member hook.
   */
  enum class ParseLeftHandSideExpressionOptions {
    ONLY_MEMBER_EXPRESSION,
    DISALLOW_INDEXER,
    IS_IN_EXTENDS_OR_IMPLEMENTS_LIST
  }

  /**
   * Element type given to a single-name binding inside a destructuring pattern; set and restored
   * by parseDestructuringElementNoMarker(varType, ...), and read with a non-null requirement, so
   * identifier bindings parsed outside such a call throw IllegalStateException.
   */
  internal var destructuringVarType: SyntaxElementType? = null

  /**
   * Set when the binary parser meets a PIPE operator so that a # token in the right operand is
   * parsed as an empty topic expression; cleared when a PIPE_EXPRESSION marker is closed at the
   * end of parseBinaryExpression.
   */
  protected var allowPipeTopics: Boolean = false
  /**
   * Reset to false before each PIPE right-hand side and set to true once a # topic is parsed in
   * it.
   */
  protected var hasPipeTopics: Boolean = false

  /**
   * When true, keyword tokens used as property names keep their own token type instead of being
   * collapsed into IDENTIFIER by advanceIdentifier.
   */
  internal var prohibitTokenRemapping: Boolean = false

  /**
   * Dispatches on the first token and builds exactly one primary node; returns false only when the
   * token starts no primary expression here (or after an access modifier not followed by ::),
   * leaving callers to report the error.
   */
  open fun parsePrimaryExpression(): Boolean {
    val firstToken = builder.tokenType
    var z: Boolean
    when {
      firstToken === JSTokenTypes.THIS_KEYWORD -> {
        parser.buildTokenElement(JSElementTypes.THIS_EXPRESSION)
        z = true
      }
      firstToken === JSTokenTypes.SUPER_KEYWORD -> {
        parser.buildTokenElement(JSElementTypes.SUPER_EXPRESSION)
        z = true
      }
      // Class expression: an empty attribute-list node is completed first so the class node has
      // the same modifier-list child that a decorated class gets in the @ branch.
      builder.tokenType === JSTokenTypes.CLASS_KEYWORD && isJSorTS() -> {
        val classMarker = builder.mark()
        val modifierList = builder.mark()
        modifierList.done(parser.functionParser.attributeListElementType)
        parser.statementParser.parseClassNoMarker(classMarker, true, true)
        z = true
      }
      // Identifiers whose text equals the fixed string below, compared ignoring case, become an
      // outer-language element expression instead of a plain reference.
      isIdentifierToken(firstToken) || firstToken === JSTokenTypes.ANY_IDENTIFIER -> {
        val start = builder.mark()
        val elementType =
          if ("jbIdentifier6b52cc4b".contentEquals(tokenCharSequence, true))
            JSElementTypes.OUTER_LANGUAGE_ELEMENT_EXPRESSION
          else
            getNameReferenceElementType()

        parser.buildTokenElement(elementType)
        // For ns::name under E4X rules, start is completed as the namespace part inside
        // proceedWithNamespaceReference, and the preceding marker wraps the whole ns::name into
        // one reference node.
        if (proceedWithNamespaceReference(start, true)) {
          start.precede().done(getNameReferenceElementType())
        }
        z = true
      }
      firstToken === JSTokenTypes.NUMERIC_LITERAL || firstToken === JSTokenTypes.STRING_LITERAL ||
      firstToken === JSTokenTypes.REGEXP_LITERAL || firstToken === JSTokenTypes.NULL_KEYWORD ||
      firstToken === JSTokenTypes.UNDEFINED_KEYWORD || firstToken === JSTokenTypes.FALSE_KEYWORD ||
      firstToken === JSTokenTypes.TRUE_KEYWORD -> {
        // validateLiteral reads the current token, so it must run before the literal token element
        // is built; its message is attached only afterwards, as an error after the literal node.
        val errorMessage = validateLiteral()
        parser.buildTokenElement(JSElementTypes.LITERAL_EXPRESSION)
        if (errorMessage != null) {
          builder.error(errorMessage)
        }
        z = true
      }
      firstToken === JSTokenTypes.LPAR -> {
        parseParenthesizedExpression()
        z = true
      }
      firstToken === JSTokenTypes.LBRACKET -> {
        parseArrayLiteralExpression(true, false)
        z = true
      }
      firstToken === JSTokenTypes.LBRACE -> {
        parseObjectLiteralExpression(false)
        z = true
      }
      firstToken === JSTokenTypes.FUNCTION_KEYWORD -> {
        parser.functionParser.parseFunctionExpression()
        z = true
      }
      // Access-modifier keyword followed by :: forms a qualified name, for example public::foo,
      // built as one reference node; the name after :: is optional.
      JSTokenTypes.ACCESS_MODIFIERS.containsNullable(firstToken) -> {
        val marker = builder.mark()
        builder.advanceLexer()
        if (JSTokenTypes.COLON_COLON == builder.tokenType) {
          builder.advanceLexer()
          if (isIdentifierToken(builder.tokenType)) builder.advanceLexer()
          marker.done(getNameReferenceElementType())
          z = true
        } else {
          marker.drop()
          z = false
        }
      }
      // XML literal in expression position, delegated to the XML parser with a fresh list.
      parser.xmlParser.isXmlTagStart(firstToken) -> {
        parser.xmlParser.parseTag(ArrayList())
        z = true
      }
      // Decorators before a class expression: the decorators become the attribute list and share
      // attrReferenceStartMarker with the class; without a following class the marker is dropped
      // and an error reported, yet the branch still reports success because tokens were consumed.
      firstToken === JSTokenTypes.AT -> {
        val attrReferenceStartMarker = builder.mark()
        val modifierList = builder.mark()
        parser.functionParser.parseES7Decorators()
        modifierList.done(parser.functionParser.attributeListElementType)
        if (builder.tokenType === JSTokenTypes.CLASS_KEYWORD) {
          parser.statementParser.parseClassNoMarker(attrReferenceStartMarker, true, true)
        } else {
          attrReferenceStartMarker.drop()
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.class"))
        }
        z = true
      }
      // The int and uint keywords are used as plain name references in expressions.
      firstToken === JSTokenTypes.INT_KEYWORD || firstToken === JSTokenTypes.UINT_KEYWORD -> {
        val marker = builder.mark()
        builder.advanceLexer()
        marker.done(getNameReferenceElementType())
        z = true
      }
      // Template literal; the result is false only when the template is unterminated and nothing
      // was consumed after the opening backquote.
      firstToken === JSTokenTypes.BACKQUOTE -> {
        z = parseStringTemplate()
      }
      else -> z = false
    }
    return z

  }

  /**
   * Consumes yield and an optional * delegate marker; the operand is parsed only when no line
   * break follows yield, so a yield at the end of a line gets no argument.
   */
  private fun parseYieldExpression() {
    val marker = builder.mark()
    builder.advanceLexer()
    if (!JavaScriptParserBase.Companion.hasLineTerminatorBefore(builder)) {
      if (builder.tokenType === JSTokenTypes.MULT) {
        builder.advanceLexer()
      }
      parseAssignmentExpression(true)
    }
    marker.done(JSElementTypes.YIELD_EXPRESSION)
  }

  /**
   * @return true if parsed something
   */
  protected open fun parseStringTemplate(): Boolean {
    // Walks the template up to the closing backquote: text parts are consumed, ${ ... } parses a
    // full expression and expects }, and any other token is reported and skipped. At end of input
    // the node is still completed and parsedSomething tells whether anything followed the
    // backquote.
    var parsedSomething = false
    val stringTemplate = builder.mark()
    builder.advanceLexer()
    while (builder.tokenType !== JSTokenTypes.BACKQUOTE) {
      if (builder.eof()) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.missing.back.quote"))
        stringTemplate.done(JSElementTypes.STRING_TEMPLATE_EXPRESSION)
        return parsedSomething
      }
      when {
        builder.tokenType === JSTokenTypes.STRING_TEMPLATE_PART -> builder.advanceLexer()
        // A $ not followed by { is consumed with no child node.
        builder.tokenType === JSTokenTypes.DOLLAR -> {
          builder.advanceLexer()
          if (builder.tokenType === JSTokenTypes.LBRACE) {
            builder.advanceLexer()
            parseExpression()
            JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
          }
        }
        else -> {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.missing.back.quote"))
          builder.advanceLexer()
        }
      }
      parsedSomething = true
    }
    JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.BACKQUOTE, "javascript.parser.message.missing.back.quote")
    stringTemplate.done(JSElementTypes.STRING_TEMPLATE_EXPRESSION)
    return true
  }

  /**
   * Only string literals are checked; the null check throws IllegalStateException if the builder
   * gives no text for the current token. Returns an error message or null.
   */
  fun validateLiteral(): String? {
    val ttype = builder.tokenType
    if (ttype === JSTokenTypes.STRING_LITERAL) {
      val ttext = tokenCharSequence ?: throw IllegalStateException("Required value was null.")
      return validateLiteralText(ttext)
    }
    return null
  }

  /**
   * Object-pattern entry: an identifier not followed by : is a shorthand binding such as {a} or {a
   * = 1}; otherwise a key (possibly computed) is followed by : and a nested pattern or identifier.
   */
  protected open fun parseDestructuringProperty() {
    val nameToken = builder.tokenType
    val property = builder.mark()
    if (isIdentifierToken(nameToken) && builder.lookAhead(1) !== JSTokenTypes.COLON) {
      parseDestructuringElement()
      property.done(JSElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY)
      return
    }
    // When no valid key starts here, one token is skipped so the enclosing loop always makes
    // progress.
    if (!parsePropertyName()) {
      builder.advanceLexer()
      property.done(JSElementTypes.DESTRUCTURING_PROPERTY)
      return
    }
    JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon")
    val valueFirstToken = builder.tokenType
    // A property value in a pattern must start with {, [ or an identifier; anything else is
    // reported but the property node is still completed.
    if (valueFirstToken === JSTokenTypes.LBRACE || valueFirstToken === JSTokenTypes.LBRACKET || isIdentifierToken(valueFirstToken)) {
      parseDestructuringElement()
    } else {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.identifier.lbrace.or.lbracket"))
    }
    property.done(JSElementTypes.DESTRUCTURING_PROPERTY)
  }

  /**
   * Wraps parseDestructuringElementNoMarker in its own marker completed with the type it returns.
   */
  fun parseDestructuringElement(varType: SyntaxElementType, parseType: Boolean, isOuterParameterElement: Boolean) {
    val marker = builder.mark()
    val elementType = parseDestructuringElementNoMarker(varType, parseType, isOuterParameterElement)
    marker.done(elementType)
  }

  /**
   * Public entry point that installs varType as destructuringVarType on parser.expressionParser
   * for the nested parse. The try/finally restores the previous value, so nested patterns and
   * exceptions leave the outer setting intact.
   */
  fun parseDestructuringElementNoMarker(varType: SyntaxElementType, parseType: Boolean, isOuterParameterElement: Boolean): SyntaxElementType {
    val savedDestructuringVarType = parser.expressionParser.destructuringVarType
    try {
      parser.expressionParser.destructuringVarType = varType
      return parseDestructuringElementNoMarker(parseType, isOuterParameterElement)
    } finally {
      parser.expressionParser.destructuringVarType = savedDestructuringVarType
    }
  }

  /**
   * Hook for array-pattern elements; the base version parses the same element as object-pattern
   * values.
   */
  protected open fun parseDestructuringArrayElement() {
    parseDestructuringElement()
  }

  /**
   * Nested element without parameter extras; relies on destructuringVarType already set by an
   * enclosing call.
   */
  private fun parseDestructuringElement() {
    val marker = builder.mark()
    marker.done(parseDestructuringElementNoMarker(false, false))
  }

  /**
   * Parses one binding target (identifier, object pattern or array pattern) followed, in this
   * order, by an optional parameter ? mark, an optional type and a default value after =. An
   * unexpected first token is skipped and reported. The returned type is destructuringVarType for
   * a plain identifier, otherwise DESTRUCTURING_PARAMETER for outer parameters or
   * DESTRUCTURING_ELEMENT.
   */
  protected fun parseDestructuringElementNoMarker(parseType: Boolean, isOuterParameterElement: Boolean): SyntaxElementType {
    val firstToken = builder.tokenType
    var isSingleNameBinding = false
    if (isIdentifierToken(firstToken)) {
      isSingleNameBinding = true
      builder.advanceLexer()
    } else if (JSTokenTypes.LBRACE == firstToken) {
      parseObjectLiteralExpression(true)
    } else if (JSTokenTypes.LBRACKET == firstToken) {
      parseArrayLiteralExpression(true, true)
    } else {
      builder.advanceLexer()
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.identifier"))
    }
    if (isOuterParameterElement) {
      parser.functionParser.parseParameterOptionalMark()
    }
    if (parseType) {
      parser.typeParser.tryParseType()
    }
    if (builder.tokenType === JSTokenTypes.EQ) {
      builder.advanceLexer()
      parseAssignmentExpression(true)
    }
    val elementType = if (isSingleNameBinding) {
      parser.expressionParser.destructuringVarType ?: throw IllegalStateException("Required value was null.")
    } else {
      if (isOuterParameterElement) JSElementTypes.DESTRUCTURING_PARAMETER else JSElementTypes.DESTRUCTURING_ELEMENT
    }
    return elementType
  }

  /**
   * Depth of object literals currently open, compared against parser.maxTreeDepth to bound tree
   * height.
   */
  private var nestedObjectLiterals: Int = 0

  /**
   * Parses {...} as an object literal or, with isDestructuring, as an object pattern. Properties
   * are separated by commas; a semicolon is reported but accepted as a separator, and a comma
   * before } is allowed. An entry that cannot start a property ends the loop, and the closing } is
   * then checked.
   */
  protected fun parseObjectLiteralExpression(isDestructuring: Boolean) {
    nestedObjectLiterals += 1
    // Past the depth limit only the { token is consumed, with no node; the raised counter is
    // lowered below as the surplus } tokens are consumed by the enclosing literal.
    if (nestedObjectLiterals > parser.maxTreeDepth) {
      builder.advanceLexer()
      return
    }
    val expr = builder.mark()
    builder.advanceLexer()
    var elementType = builder.tokenType
    while (elementType !== JSTokenTypes.RBRACE && elementType != null) {
      // In ECMAL4 mode a ( may start a property, which goes to parseProperty.
      if (elementType === JSTokenTypes.LPAR && isECMAL4) {
        parseProperty()
      } else if (isPropertyStart(elementType)) {
        if (isDestructuring) {
          parseDestructuringProperty()
        } else {
          parseProperty()
        }
      } else {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.identifier.string.literal.or.numeric.literal"))
        break
      }
      // While the counter is above the limit, each } belongs to a literal that was skipped without
      // a node, so it is consumed here and the counter lowered by one.
      while (nestedObjectLiterals > parser.maxTreeDepth && builder.tokenType === JSTokenTypes.RBRACE) {
        // go up
        nestedObjectLiterals -= 1
        // consume
        builder.advanceLexer()
      }
      var wasCommaBefore = false
      elementType = builder.tokenType
      if (elementType === JSTokenTypes.RBRACE) {
        break
      } else if (elementType === JSTokenTypes.COMMA) {
        builder.advanceLexer()
        wasCommaBefore = true
      } else {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.comma"))
        if (elementType === JSTokenTypes.SEMICOLON) {
          builder.advanceLexer()
          wasCommaBefore = true
        }
      }
      elementType = builder.tokenType
      if (elementType === JSTokenTypes.RBRACE) {
        if (wasCommaBefore) {
          /* allow trailing commas */
        } else {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.property.expected"))
        }
      } else if (isPropertyStart(elementType)) {
        continue
      } else {
        break
      }
    }
    JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    expr.done(if (isDestructuring) JSElementTypes.DESTRUCTURING_OBJECT else JSElementTypes.OBJECT_LITERAL_EXPRESSION)
    nestedObjectLiterals -= 1
  }

  /**
   * A property may start with a property-name token, [ for a computed name, or a dot token (...
   * for spread).
   */
  protected open fun isPropertyStart(elementType: SyntaxElementType?): Boolean {
    return isPropertyNameStart(elementType) || elementType === JSTokenTypes.DOT || elementType === JSTokenTypes.DOT_DOT || elementType === JSTokenTypes.DOT_DOT_DOT
  }

  /**
   * Tokens that may begin a property key: any member of PROPERTY_NAMES or [.
   */
  open fun isPropertyNameStart(elementType: SyntaxElementType?): Boolean {
    return JSKeywordSets.PROPERTY_NAMES.containsNullable(elementType) || elementType === JSTokenTypes.LBRACKET
  }

  /**
   * Computed names [expr] become a COMPUTED_NAME node and always return true; other names must be
   * in PROPERTY_NAMES. On failure an error is reported, no token is consumed and false is
   * returned.
   */
  fun parsePropertyName(): Boolean {
    val tokenType = builder.tokenType
    if (tokenType === JSTokenTypes.LBRACKET) {
      val computedPropertyMarker = builder.mark()
      builder.advanceLexer()

      // ES6: 'AssignmentExpression' instead of 'ConditionalExpression' there!
      parseAssignmentExpression(true)
      JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
      computedPropertyMarker.done(JSElementTypes.COMPUTED_NAME)
      return true
    }
    if (JSKeywordSets.PROPERTY_NAMES.containsNullable(tokenType)) {
      advancePropertyName(tokenType)
      return true
    } else {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.property.name"))
      return false
    }
  }

  /**
   * Names outside NON_IDENTIFIER_PROPERTY_NAMES go through advanceIdentifier, so keyword names can
   * be turned into identifier tokens; the others are consumed unchanged.
   */
  open fun advancePropertyName(tokenType: SyntaxElementType?) {
    if (!JSKeywordSets.NON_IDENTIFIER_PROPERTY_NAMES.containsNullable(tokenType)) {
      advanceIdentifier(tokenType)
    } else {
      builder.advanceLexer()
    }
  }

  /**
   * A keyword used as a name, as in {if: 1}, is collapsed into a single IDENTIFIER leaf unless
   * remapping is prohibited; tokens already IDENTIFIER or PRIVATE_IDENTIFIER need no change.
   */
  private fun advanceIdentifier(currentTokenType: SyntaxElementType?) {
    if (prohibitTokenRemapping || currentTokenType === JSTokenTypes.IDENTIFIER || currentTokenType === JSTokenTypes.PRIVATE_IDENTIFIER) {
      builder.advanceLexer()
    } else {
      val remapped = builder.mark()
      builder.advanceLexer()
      remapped.collapse(JSTokenTypes.IDENTIFIER)
    }
  }

  /**
   * Drops the marker when parsePropertyNoMarker did not complete it; the subclass hook decides
   * that through its return value.
   */
  protected fun parseProperty() {
    val mark = builder.mark()
    if (!parsePropertyNoMarker(mark)) {
      mark.drop()
    }
  }

  /**
   * Tries the property forms in a fixed order: computed key, method or accessor, shorthand
   * reference, shorthand with = default, spread, invalid key, then key with initializer. The order
   * matters: method detection must come before the shorthand checks, because a name followed by (
   * is a method, not a reference.
   */
  protected open fun parsePropertyNoMarker(property: SyntaxTreeBuilder.Marker): Boolean {
    val firstToken = builder.tokenType
    val secondToken = builder.lookAhead(1)
    // After a computed key, ( or < starts a method and anything else an ordinary key: value
    // property.
    if (firstToken === JSTokenTypes.LBRACKET) {
      val lexerAdvanced = parsePropertyName()
      // parsePropertyName always returns true for [, so this require only guards that contract and
      // throws IllegalArgumentException if it changes.
      require(lexerAdvanced) { "must be advanced after LBRACKET" }
      if (builder.tokenType === JSTokenTypes.LPAR || builder.tokenType === JSTokenTypes.LT) {
        parseFunctionPropertyNoMarker(property, true)
      } else {
        parsePropertyInitializer(false)
        property.done(JSElementTypes.PROPERTY)
      }
      return true
    }
    if (parseFunctionPropertyNoMarker(property, false)) {
      return true
    }
    // Shorthand {a, b} or {a}: the name becomes a reference inside the property;
    // canBeIncompleteProperty also accepts a name left alone at the end of a line.
    if (parser.isIdentifierName(firstToken) && (secondToken === JSTokenTypes.COMMA || secondToken === JSTokenTypes.RBRACE ||
                                                canBeIncompleteProperty(firstToken, secondToken))) {
      val ref = builder.mark()
      builder.advanceLexer()
      ref.done(getNameReferenceElementType())
      property.done(JSElementTypes.PROPERTY)
      return true
    }
    // Cover-initializer form {a = 1}: the name is a reference, = is consumed and the default
    // parsed as an assignment expression.
    if (parser.isIdentifierName(firstToken) && secondToken === JSTokenTypes.EQ) {
      val ref = builder.mark()
      builder.advanceLexer()
      ref.done(getNameReferenceElementType())
      builder.advanceLexer()
      parseAssignmentExpression(true)
      property.done(JSElementTypes.PROPERTY)
      return true
    }
    if (firstToken === JSTokenTypes.DOT_DOT_DOT) {
      builder.advanceLexer()
      parseAssignmentExpression(true)
      property.done(JSElementTypes.SPREAD_EXPRESSION)
      return true
    } else if (!JSKeywordSets.PROPERTY_NAMES.containsNullable(firstToken)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.property.name"))
      builder.advanceLexer()
      parsePropertyInitializer(JSKeywordSets.IDENTIFIER_NAMES.containsNullable(firstToken))
      property.done(JSElementTypes.PROPERTY)
      // The custom left binder lets a preceding doc comment become part of the property node.
      property.setCustomEdgeTokenBinders(JavaScriptParserBase.Companion.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
      return true
    }
    // Literal keys are validated first because validateLiteral reads the current token; the error
    // is reported after the key is consumed.
    val errorMessage = validateLiteral()
    advancePropertyName(firstToken)
    if (errorMessage != null) builder.error(errorMessage)
    parsePropertyInitializer(JSKeywordSets.IDENTIFIER_NAMES.containsNullable(firstToken))
    property.done(JSElementTypes.PROPERTY)
    property.setCustomEdgeTokenBinders(JavaScriptParserBase.Companion.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
    return true
  }

  /**
   * A name is treated as a complete shorthand only when a line break follows it and the next token
   * is neither : nor =; for example a followed on the next line by b: 1 yields a shorthand
   * property a.
   */
  protected open fun canBeIncompleteProperty(firstToken: SyntaxElementType?, secondToken: SyntaxElementType?): Boolean {
    if (!JavaScriptParserBase.Companion.hasLineTerminatorAfter(builder)) {
      return false
    }
    return isPropertyNameStart(firstToken) && secondToken !== JSTokenTypes.COLON && secondToken !== JSTokenTypes.EQ
  }

  /**
   * When : is missing and a line break precedes the current token, no value is parsed, so a
   * half-typed key does not absorb the next line; otherwise the value is parsed even without the
   * colon.
   */
  protected fun parsePropertyInitializer(couldHaveComma: Boolean) {
    if (!JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.COLON, if (couldHaveComma) "javascript.parser.message.expected.colon.or.comma" else "javascript.parser.message.expected.colon")) {
      if (JavaScriptParserBase.Companion.hasLineTerminatorBefore(builder)) {
        return
      }
    }
    if (!parseAssignmentExpression(true)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
    }
  }

  /**
   * A method starts with a property name directly followed by ( or with [ for a computed name;
   * subclasses may widen this.
   */
  protected open fun isFunctionPropertyStart(builder: SyntaxTreeBuilder): Boolean {
    val firstToken = builder.tokenType
    return (JSKeywordSets.PROPERTY_NAMES.containsNullable(firstToken) && builder.lookAhead(1) === JSTokenTypes.LPAR) || firstToken === JSTokenTypes.LBRACKET
  }

  /**
   * Tries to parse a method, accessor or generator. With skipName the key was already consumed by
   * the caller and only the parameter list and body follow. Returns false, leaving parsing to the
   * other forms, when the current tokens cannot start a function property.
   */
  protected fun parseFunctionPropertyNoMarker(property: SyntaxTreeBuilder.Marker, skipName: Boolean): Boolean {
    var lexerAdvanced = false
    var modifiers: Set<JSModifiersStructure.JSModifiersParseResult> = LinkedHashSet()
    if (!skipName) {
      // Modifiers are parsed in the order async, then get or set, then *, as in async *gen() {};
      // the function-start check is given to parseModifiers along with that structure.
      modifiers = parser.parseModifiers(FUNCTION_PROPERTY_MODIFIERS, true,
                                        { b -> isFunctionPropertyStart(b) }).toMutableSet()
      lexerAdvanced = modifiers.contains(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)
      if (lexerAdvanced || isFunctionPropertyStart(builder)) {
        // OK
      } else {
        val tokenType = builder.tokenType
        // Fallback when the modifier parse consumed nothing: async, get, set or * directly
        // followed by a property-name token is still parsed as the function's attribute list.
        if ((tokenType === JSTokenTypes.ASYNC_KEYWORD ||
             tokenType === JSTokenTypes.GET_KEYWORD || tokenType === JSTokenTypes.SET_KEYWORD
             || tokenType === JSTokenTypes.MULT) && JSKeywordSets.PROPERTY_NAMES.containsNullable(
            builder.lookAhead(1))) {
          parser.functionParser.parseFunctionExpressionAttributeList()
        } else {
          return false
        }
      }
      lexerAdvanced = lexerAdvanced or parsePropertyName()
    }
    // The parsing context is updated from the modifiers only for the parameter list and body and
    // restored right after, so async or generator state does not leak into the rest of the
    // literal.
    val savedContext = saveAndUpdateParsingContext(modifiers)
    lexerAdvanced = lexerAdvanced or parser.functionParser.parseParameterListAndBody(property, getFunctionPropertyElementType())
    restoreParsingContext(savedContext)
    // If no step advanced the lexer, one token is consumed so the caller's loop cannot stall.
    if (!lexerAdvanced) builder.advanceLexer()
    return true
  }

  /**
   * Element type for method-like properties; subclasses may replace it.
   */
  protected open fun getFunctionPropertyElementType(): SyntaxElementType {
    return JSElementTypes.FUNCTION_PROPERTY
  }

  /**
   * Parses [...] as an array literal or, with isDestructuring, as an array pattern. Each comma
   * without an element before it yields an EMPTY_EXPRESSION hole, so [a,,b] has one hole, and a
   * comma before ] adds none. With allowSkippingLeadingElements false, such holes are reported as
   * missing expressions.
   */
  @Suppress("NAME_SHADOWING")
  private fun parseArrayLiteralExpression(allowSkippingLeadingElements: Boolean, isDestructuring: Boolean) {
    val marker = builder.mark()
    builder.advanceLexer()
    var commaExpected = false
    // Stops at ] or end of input; the closing ] is checked after the loop.
    loop@ while (builder.tokenType !== JSTokenTypes.RBRACKET && !builder.eof()) {
      if (commaExpected) {
        JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.COMMA, "javascript.parser.message.expected.comma")
      }
      if (builder.tokenType === JSTokenTypes.COMMA) {
        if (!allowSkippingLeadingElements) {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
        }
        while (builder.tokenType === JSTokenTypes.COMMA) {
          val emptyMark = builder.mark()
          emptyMark.done(JSElementTypes.EMPTY_EXPRESSION)
          builder.advanceLexer()
        }
      }
      commaExpected = false
      // For literals a failed element ends the loop so the bracket check can report the error;
      // pattern elements always consume at least one token.
      if (builder.tokenType !== JSTokenTypes.RBRACKET) {
        if (isDestructuring) {
          parseDestructuringArrayElement()
        } else if (!parseArrayElement()) {
          break@loop
        }
        commaExpected = true
      }
    }
    JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
    marker.done(if (isDestructuring) JSElementTypes.DESTRUCTURING_ARRAY else JSElementTypes.ARRAY_LITERAL_EXPRESSION)
  }

  /**
   * Each array-literal element is an assignment expression; false signals the caller to stop.
   */
  protected open fun parseArrayElement(): Boolean {
    if (!parseAssignmentExpression(true)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
      return false
    }
    return true
  }

  /**
   * Allows a full comma expression between the parentheses; an empty () is reported but still
   * becomes a PARENTHESIZED_EXPRESSION.
   */
  open fun parseParenthesizedExpression() {
    val expr = builder.mark()
    builder.advanceLexer()
    if (!parseExpressionOptional(true)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
    }
    JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    expr.done(JSElementTypes.PARENTHESIZED_EXPRESSION)
  }

  /**
   * Parses a head, such as new, import(...), import.meta, a bind or pipe topic, or a primary
   * expression, then loops over member accesses, indexers, calls, tagged templates and binds. Each
   * suffix completes expr and immediately re-opens a marker before it with precede, so a.b(c)
   * becomes CALL(REFERENCE(a.b), args). Returns false only when no head could be parsed.
   */
  fun parseLeftHandSideExpression(options: Set<ParseLeftHandSideExpressionOptions>): Boolean {
    var expr = builder.mark()
    val type = builder.tokenType
    var isNew = false
    var requestedArgumentListType: SyntaxElementType? = null

    // Inside a pipe right-hand side, # is a topic placeholder parsed as an empty expression.
    if (type === JSTokenTypes.SHARP && allowPipeTopics) {
      builder.advanceLexer()
      expr.done(JSElementTypes.EMPTY_EXPRESSION)
      expr = expr.precede()
      isNew = false
      hasPipeTopics = true
    } else if (type === JSTokenTypes.NEW_KEYWORD) {
      isNew = parseNewExpression()
    } else if (type === JSTokenTypes.COLON_COLON && shouldParseBindExpressions()) {
      builder.advanceLexer()
      parseLeftHandSideExpression(setOf(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION))
      expr.done(JSElementTypes.BIND_EXPRESSION)
      expr = expr.precede()
      isNew = false
    } else if (type === JSTokenTypes.IMPORT_KEYWORD && builder.lookAhead(1) === JSTokenTypes.LPAR) {
      parseImportCall(expr)
      expr = expr.precede()
      isNew = false
    } else if (type === JSTokenTypes.IMPORT_KEYWORD && builder.lookAhead(1) === JSTokenTypes.DOT && builder.lookAhead(2) === JSTokenTypes.IDENTIFIER) {
      builder.advanceLexer()
      builder.advanceLexer()
      val propertyName = tokenCharSequence
      if (!propertyName.contentEquals("meta") && !propertyName.contentEquals("defer") && !propertyName.contentEquals("source")) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.meta"))
      }
      builder.advanceLexer()
      expr.done(JSElementTypes.META_PROPERTY)
      expr = expr.precede()
      isNew = false
    } else if (parseSpecialReference()) {
      expr.done(getNameReferenceElementType())
      expr = expr.precede()
      isNew = false
    } else if (!parsePrimaryExpression()) {
      expr.drop()
      return false
    }
    while (true) {
      var tokenType = builder.tokenType
      var parsedSuccessfully = true
      // The safe-access operator is read once per round; the base implementation returns a private
      // field that starts null, so the ?.( and ?.[ branch below is used only when a subclass
      // supplies an operator.
      val safeAccessOperator = getSafeAccessOperator()
      if (isReferenceQualifierSeparator(tokenType)) {
        val separatorType = tokenType
        builder.advanceLexer()
        var hasAt = false
        // After .@ a dialect may parse a special reference; if it does not, the @ is consumed and
        // a name or [ is expected.
        if (builder.tokenType === JSTokenTypes.AT) {
          hasAt = true
          if (parseSpecialReference()) {
            expr.done(getNameReferenceElementType())
            expr = expr.precede()
            continue
          }
          builder.advanceLexer()
        }
        tokenType = builder.tokenType
        // With E4X, .@[expr] continues the loop without closing a reference, so the next round
        // parses [expr] as an indexer on the same expression.
        if (tokenType === JSTokenTypes.LBRACKET && hasAt && parser.dialect.hasE4XStandard) {
          continue
        }
        if (tokenType === JSTokenTypes.ANY_IDENTIFIER || parser.isIdentifierName(tokenType)) {
          val identifier = builder.mark()
          builder.advanceLexer()
          // A member name followed by :: starts a qualified E4X name; the name alone is then
          // wrapped as a reference before the namespace part is added.
          if (builder.tokenType === JSTokenTypes.COLON_COLON) {
            identifier.done(getNameReferenceElementType())
            proceedWithNamespaceReference(identifier.precede(), true)
          } else {
            identifier.drop()
          }
        } else if (separatorType != null && separatorType === safeAccessOperator && (isParenAfterReferenceSeparator(tokenType)
                                                                                     || tokenType === JSTokenTypes.LBRACKET)) {
          // a?.() is also allowed
          continue
        } else {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.name"))
        }
        // The access is closed as a reference even when the name was missing, so the chain keeps a
        // well-formed node.
        expr.done(getNameReferenceElementType())
        expr = expr.precede()
      } else if (!options.contains(ParseLeftHandSideExpressionOptions.DISALLOW_INDEXER) &&
                 tokenType === JSTokenTypes.LBRACKET) {
        // Indexer a[expr]: a full expression is allowed inside, and ] is checked before the node
        // is closed.
        builder.advanceLexer()
        parseExpression()
        JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
        expr.done(JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION)
        expr = expr.precede()
      } else if (!options.contains(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION) &&
                 tokenType === JSTokenTypes.LPAR) {
        // Calls use a standard ARGUMENT_LIST unless requestedArgumentListType is set; nothing
        // shown here sets it, so the first branch is taken.
        if (requestedArgumentListType == null) {
          parseArgumentList()
        } else {
          val requestedArgumentListMarker = builder.mark()
          parseArgumentListNoMarker()
          requestedArgumentListMarker.done(requestedArgumentListType!!)
        }
        // The first argument list after new closes a new expression, as in new Foo(x); later calls
        // are ordinary calls, so new Foo(x)(y) nests the new expression inside a call.
        expr.done(if (isNew) getNewExpressionElementType() else JSElementTypes.CALL_EXPRESSION)
        expr = expr.precede()
        isNew = false
      } else if (tokenType === JSTokenTypes.BACKQUOTE) {
        parseStringTemplate()
        expr.done(JSElementTypes.TAGGED_TEMPLATE_EXPRESSION)
        expr = expr.precede()
      } else if (tokenType === JSTokenTypes.COLON_COLON &&
                 !options.contains(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION) && shouldParseBindExpressions()) {
        // A pending new without arguments is closed before the bind, so new Foo::bar binds on the
        // completed new expression.
        if (isNew) {
          expr.done(getNewExpressionElementType())
          expr = expr.precede()
          isNew = false
        }
        builder.advanceLexer()
        if (!parseLeftHandSideExpression(setOf(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION))) {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
        }
        expr.done(JSElementTypes.BIND_EXPRESSION)
        expr = expr.precede()
      } else {
        // Any other token goes to the dialect hook, which returns the marker to continue with or
        // null to end the chain.
        val result = parseDialectSpecificMemberExpressionPartNew(expr, options.contains(ParseLeftHandSideExpressionOptions.IS_IN_EXTENDS_OR_IMPLEMENTS_LIST))
        if (result != null) {
          expr = result
          parsedSuccessfully = true
        } else {
          parsedSuccessfully = false
        }
      }
      // Ending the chain: a pending new without arguments, as in new Foo, is completed as a new
      // expression, and the unused open marker is otherwise dropped. The result is true because a
      // head was already parsed.
      if (!parsedSuccessfully) {
        if (isNew) {
          if (tokenType === JSTokenTypes.LT && isECMAL4) {
            builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.dot"))
          }
          expr.done(getNewExpressionElementType())
        } else {
          expr.drop()
        }
        return true
      }
    }
  }

  /**
   * Hook for dialects with special reference syntax; the base version never consumes anything.
   */
  protected open fun parseSpecialReference(): Boolean {
    return false
  }

  /**
   * Token that may follow a safe-access operator to form an optional call; the base version
   * accepts (.
   */
  protected open fun isParenAfterReferenceSeparator(tokenType: SyntaxElementType?): Boolean {
    return tokenType === JSTokenTypes.LPAR
  }

  /**
   * Consumes import and (, parses the specifier and an optional second argument, and allows a
   * comma after either one before ).
   */
  fun parseImportCall(expr: SyntaxTreeBuilder.Marker) {
    builder.advanceLexer()
    builder.advanceLexer()
    parseAssignmentExpression(false)
    if (builder.tokenType === JSTokenTypes.COMMA) {
      builder.advanceLexer()
      if (builder.tokenType !== JSTokenTypes.RPAR) {
        parseAssignmentExpression(false)
        if (builder.tokenType === JSTokenTypes.COMMA) builder.advanceLexer()
      }
    }
    JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    expr.done(JSElementTypes.IMPORT_CALL)
  }

  /**
   * Overridable source of the optional-chaining operator token type.
   */
  protected open fun getSafeAccessOperator(): SyntaxElementType? {
    return safeAccessOperator
  }

  /**
   * Bind expressions with :: are parsed only in dialects without the REFERENCE_NAMESPACE feature,
   * where :: does not already mean a namespace qualifier.
   */
  protected fun shouldParseBindExpressions(): Boolean {
    return !parser.dialect.hasFeature(JSLanguageFeature.REFERENCE_NAMESPACE)
  }

  private var safeAccessOperator: SyntaxElementType? = null

  /**
   * E4X qualifiers apply only when E4X is enabled and bind expressions are not, since both give ::
   * a meaning.
   */
  private fun hasE4XNamespaceQualifiers(): Boolean {
    val dialect = parser.dialect
    return dialect.hasFeature(JSLanguageFeature.E4X) && !dialect.hasFeature(JSLanguageFeature.BIND_EXPRESSIONS)
  }

  /**
   * The dot always separates members; :: and .. do so only when E4X namespace qualifiers are
   * active.
   */
  protected open fun isReferenceQualifierSeparator(tokenType: SyntaxElementType?): Boolean {
    return (tokenType === JSTokenTypes.DOT ||
            tokenType === JSTokenTypes.COLON_COLON && hasE4XNamespaceQualifiers()) ||
           tokenType === JSTokenTypes.DOT_DOT && hasE4XNamespaceQualifiers()
  }

  /**
   * Element types for new expressions and name references; dialect subclasses can replace them.
   */
  protected open fun getNewExpressionElementType(): SyntaxElementType {
    return JSElementTypes.NEW_EXPRESSION
  }

  protected open fun getNameReferenceElementType(): SyntaxElementType {
    return JSElementTypes.REFERENCE_EXPRESSION
  }

  /**
   * Dialect extension point for further member-chain suffixes; returning null ends the chain in
   * parseLeftHandSideExpression.
   */
  protected open fun parseDialectSpecificMemberExpressionPartNew(marker: SyntaxTreeBuilder.Marker,
                                                                 isInExtendsOrImplementsList: Boolean): SyntaxTreeBuilder.Marker? {
    return null
  }

  /**
   * If ns:: follows under E4X rules, identifier is completed as a namespace reference and the name
   * after :: is consumed. In an expression context a [ may follow instead and is left for the
   * caller. Otherwise the marker is dropped and false returned, so callers may pass a fresh marker
   * unconditionally.
   */
  fun proceedWithNamespaceReference(identifier: SyntaxTreeBuilder.Marker, expressionContext: Boolean): Boolean {
    if (builder.tokenType === JSTokenTypes.COLON_COLON && hasE4XNamespaceQualifiers()) {
      builder.advanceLexer()
      identifier.done(JSElementTypes.E4X_NAMESPACE_REFERENCE)
      val tokenType = builder.tokenType
      if (!(tokenType === JSTokenTypes.ANY_IDENTIFIER || isIdentifierToken(tokenType))) {
        if (!expressionContext || tokenType !== JSTokenTypes.LBRACKET) {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.name"))
        }
      } else {
        builder.advanceLexer()
      }
      return true
    } else {
      identifier.drop()
      return false
    }
  }

  // true if the caller still has to complete the new expression
  protected open fun parseNewExpression(): Boolean {
    // new function ... is finished here as a complete new expression, so false tells the caller
    // there is nothing left to close.
    if (builder.lookAhead(1) === JSTokenTypes.FUNCTION_KEYWORD) {
      val marker = builder.mark()
      builder.advanceLexer()
      parser.functionParser.parseFunctionExpression()
      marker.done(getNewExpressionElementType())
      return false
    }
    builder.advanceLexer()
    val tokenType = builder.tokenType
    // ECMAL4 typed form new <T>[...] is a generic signature followed by an array literal; the
    // caller still closes the new node.
    if (tokenType === JSTokenTypes.LT && isECMAL4) {
      parser.typeParser.parseECMA4GenericSignature()
      if (builder.tokenType === JSTokenTypes.LBRACKET) {
        parseArrayLiteralExpression(false, false)
      } else {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.lbracket"))
      }
      return true
    }
    // The constructor is parsed as a member expression only, so its argument list stays for the
    // caller to attach to the new node.
    if (!parseLeftHandSideExpression(setOf(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION))) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
    }
    // Consumes empty [] pairs after the constructor; a [ followed by anything but ] is reported
    // and the loop stops.
    while (builder.tokenType === JSTokenTypes.LBRACKET) {
      builder.advanceLexer()
      if (builder.tokenType !== JSTokenTypes.RBRACKET) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.rbracket"))
        break
      }
      builder.advanceLexer()
    }
    return true
  }

  /**
   * Wraps the argument list in an ARGUMENT_LIST node; the builder must be at (.
   */
  fun parseArgumentList() {
    val arglist = builder.mark()
    parseArgumentListNoMarker()
    arglist.done(JSElementTypes.ARGUMENT_LIST)
  }

  /**
   * Consumes (, then arguments: the first needs no comma, each later one must follow a comma. A
   * missing comma is reported and ends the loop, which also ends it at end of input. A comma
   * before ) is accepted when the function parser allows trailing commas.
   */
  protected fun parseArgumentListNoMarker() {
    builder.advanceLexer()
    var first = true
    while (builder.tokenType !== JSTokenTypes.RPAR) {
      if (first) {
        first = false
      } else if (builder.tokenType !== JSTokenTypes.COMMA) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.comma.or.rparen"))
        break
      } else {
        builder.advanceLexer()
        if (builder.tokenType === JSTokenTypes.RPAR && parser.functionParser.allowLastCommaInParameterAndArgumentList()) break
      }
      if (!parseArgument()) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
      }
    }
    JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
  }

  /**
   * Arguments are assignment expressions; subclasses may accept other forms.
   */
  protected open fun parseArgument(): Boolean {
    return parseAssignmentExpression(true)
  }

  /**
   * Like parseExpressionOptional with in allowed, but reports an error when no expression is
   * present.
   */
  fun parseExpression() {
    if (!parseExpressionOptional()) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
    }
  }

  /**
   * Right-associative: after the left side, an assignment operator recurses, so a = b = c nests as
   * a = (b = c). The left side is wrapped in DEFINITION_EXPRESSION only when an operator follows.
   * Returns false only when no conditional expression starts here.
   */
  open fun parseAssignmentExpression(allowIn: Boolean): Boolean {
    // yield starts a yield expression in a generator context, or elsewhere when the next token
    // clearly begins an operand, such as an identifier name, literal, { or [.
    if (builder.tokenType === JSTokenTypes.YIELD_KEYWORD &&
        (parser.isGeneratorContext || isDefinitelyYieldExpression(builder.lookAhead(1)))) {
      parseYieldExpression()
      return true
    }

    val expr = builder.mark()
    // An assignment operator with no left side is reported, consumed, and its right side still
    // parsed, so = 1 becomes an assignment node with an error.
    if (JSElementTypes.ASSIGNMENT_OPERATIONS.containsNullable(builder.tokenType)) {
      // the code cannot recover in this case, just throw the error
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
      builder.advanceLexer()
      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
      }
      expr.done(JSElementTypes.ASSIGNMENT_EXPRESSION)
      return true
    }

    val definitionExpr = builder.mark()

    if (!parseConditionalExpression(allowIn)) {
      definitionExpr.drop()
      expr.drop()
      return false
    }
    if (JSElementTypes.ASSIGNMENT_OPERATIONS.containsNullable(builder.tokenType)) {
      definitionExpr.done(JSElementTypes.DEFINITION_EXPRESSION)
      builder.advanceLexer()
      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
      }
      expr.done(JSElementTypes.ASSIGNMENT_EXPRESSION)
    } else {
      definitionExpr.drop()
      expr.drop()
    }
    return true
  }

  /**
   * Ternary a ? b : c, where both branches are assignment expressions. A missing condition before
   * ? is reported but the conditional is still built; with no ? the marker is dropped and the
   * binary result passes through.
   */
  protected fun parseConditionalExpression(allowIn: Boolean): Boolean {
    val expr = builder.mark()
    if (!parseBinaryExpression(allowIn)) {
      if (builder.tokenType !== JSTokenTypes.QUEST) {
        expr.drop()
        return false
      }
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
    }
    val nextTokenType = builder.tokenType
    if (nextTokenType === JSTokenTypes.QUEST) {
      builder.advanceLexer()

      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
      }
      JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon")
      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
      }
      expr.done(JSElementTypes.CONDITIONAL_EXPRESSION)
    } else {
      expr.drop()
    }
    return true
  }

  /**
   * Result of a binary right-hand side: FAIL reports a missing expression, STOP makes the next
   * operator close the top open node whatever its priority, and FAIL_AND_STOP does both.
   */
  enum class BinaryParsingState {
    FAIL,
    OK,
    STOP,
    FAIL_AND_STOP
  }

  /**
   * Stack entry: an open marker for a binary node with the operator priority and element type it
   * will be completed with.
   */
  private class MarkerData(val priority: Int, val marker: SyntaxTreeBuilder.Marker, val elementType: SyntaxElementType)

  /**
   * Operator-precedence parsing with an explicit stack instead of one recursion level per
   * priority. For a + b * c - d: + pushes a marker before a, * pushes one before b, then - closes
   * b * c because 9 > 8, closes a + b * c because its priority equals 8, and wraps it with precede
   * for the - node. The result is (a + (b * c)) - d, left-associative at equal priority.
   */
  protected fun parseBinaryExpression(allowIn: Boolean): Boolean {
    var currentMarker = builder.mark()

    if (!parseExponentialExpression()) {
      currentMarker.drop()
      return false
    }
    /**
     * A lone operand with no operator after it needs no binary node.
     */
    if (getCurrentBinarySignPriority(allowIn, false) < 0) {
      currentMarker.drop()
      return true
    }
    // holding all opened expressions in stack
    var depth = 0
    val markers = ArrayDeque<MarkerData>()
    var priority: Int
    var tempStop = false
    while (true) {
      priority = getCurrentBinarySignPriority(allowIn, false)
      if (priority < 0) {
        break
      }
      val type = builder.tokenType
      val elementType = getBinaryExpressionElementType(type)
      // Past parser.maxTreeDepth operators no new nodes are opened; further operands are still
      // consumed, but they become children of the nodes already open.
      val depthExceeded = depth >= parser.maxTreeDepth
      // A new operator closes open nodes when the top one binds at least as tightly, or when the
      // previous right-hand side asked to stop.
      if (!depthExceeded && !markers.isEmpty() && (markers.first().priority >= priority || tempStop)) {
        // close opened
        currentMarker.drop()
        var lastMarker: SyntaxTreeBuilder.Marker? = null
        while (!markers.isEmpty() && markers.first().priority > priority) {
          val markerData = markers.removeFirst()
          lastMarker = markerData.marker
          lastMarker.done(markerData.elementType)
        }
        val lastPriority = if (markers.isEmpty()) -1 else markers.first().priority
        // If the remaining top has lower priority, the last closed node becomes the new left
        // operand. With equal priority, or a stop request while nodes remain, the top node itself
        // is closed and wrapped instead.
        if (lastPriority != priority && (!tempStop || markers.isEmpty())) {
          require(lastPriority < priority)
          currentMarker = checkNotNull(lastMarker).precede()
          markers.addFirst(MarkerData(priority, currentMarker, elementType))
        } else {
          val markerData = markers.removeFirst()
          val lastMarker = markerData.marker
          lastMarker.done(markerData.elementType)
          currentMarker = lastMarker.precede()
          markers.addFirst(MarkerData(priority, currentMarker, elementType))
        }
      } else if (!depthExceeded) {
        // First operator, or one binding tighter than the top: the marker already open before its
        // left operand is pushed.
        markers.addFirst(MarkerData(priority, currentMarker, elementType))
      }
      tempStop = false
      // Called with advance true to consume the operator, so it stays outside the right operand's
      // marker opened next.
      getCurrentBinarySignPriority(allowIn, true)
      if (!depthExceeded) {
        currentMarker = builder.mark()
      }
      // Entering a PIPE right-hand side enables # topics and clears the record of having seen one.
      if (type === JSTokenTypes.PIPE) {
        allowPipeTopics = true
        hasPipeTopics = false
      }
      val parsingState = parseBinaryRightHandSide(type)
      if (parsingState === BinaryParsingState.FAIL || parsingState === BinaryParsingState.FAIL_AND_STOP) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
      }
      if (parsingState === BinaryParsingState.STOP || parsingState === BinaryParsingState.FAIL_AND_STOP) {
        tempStop = true
      }
      depth++
    }
    /**
     * The last right operand needs no wrapper; all open nodes are closed innermost first, and
     * closing a pipe node turns topic parsing off again.
     */
    currentMarker.drop()
    while (!markers.isEmpty()) {
      val markerData = markers.removeFirst()
      val elementType = markerData.elementType
      markerData.marker.done(elementType)
      if (elementType === JSElementTypes.PIPE_EXPRESSION) {
        allowPipeTopics = false
      }
    }
    return true
  }

  /**
   * ** is right-associative: a ** b ** c recurses for the right side, giving a ** (b ** c). The
   * result is that of the right side once ** was seen.
   */
  private fun parseExponentialExpression(): Boolean {
    val marker = builder.mark()
    var result = parseUnaryExpression()
    if (builder.tokenType === JSTokenTypes.MULTMULT) { // right-binding
      builder.advanceLexer()
      result = parseExponentialExpression()
      marker.done(JSElementTypes.BINARY_EXPRESSION)
    } else {
      marker.drop()
    }
    return result
  }

  /**
   * PIPE operators produce PIPE_EXPRESSION nodes, all others BINARY_EXPRESSION; subclasses may add
   * more.
   */
  protected open fun getBinaryExpressionElementType(signType: SyntaxElementType?): SyntaxElementType {
    if (signType === JSTokenTypes.PIPE) return JSElementTypes.PIPE_EXPRESSION
    return JSElementTypes.BINARY_EXPRESSION
  }

  /**
   * Hook for operator-specific right operands; the base version parses an exponent-level operand.
   */
  protected open fun parseBinaryRightHandSide(type: SyntaxElementType?): BinaryParsingState {
    return if (parseExponentialExpression()) BinaryParsingState.OK else BinaryParsingState.FAIL
  }

  /**
   * Maps the current token to a binding priority from 0 (||, ??) up to 9 (multiplicative), or -1
   * when it is not a binary operator. With advance set, a recognised operator is consumed.
   */
  protected open fun getCurrentBinarySignPriority(allowIn: Boolean, advance: Boolean): Int {
    val tokenType = builder.tokenType
    val result = when {
      tokenType == null -> -1
      tokenType === JSTokenTypes.OROR || tokenType === JSTokenTypes.QUEST_QUEST -> 0
      tokenType === JSTokenTypes.ANDAND -> 1
      tokenType === JSTokenTypes.OR || tokenType === JSTokenTypes.PIPE -> 2
      tokenType === JSTokenTypes.XOR -> 3
      tokenType === JSTokenTypes.AND -> 4
      JSTokenTypes.EQUALITY_OPERATIONS.contains(tokenType) -> 5
      // When allowIn is false, an in token among the relational operators gets -1, so the binary
      // expression ends before it, as a for-in head requires.
      JSTokenTypes.RELATIONAL_OPERATIONS.contains(tokenType) -> if (!allowIn && builder.tokenType === JSTokenTypes.IN_KEYWORD) {
        -1
      } else {
        6
      }
      JSTokenTypes.SHIFT_OPERATIONS.contains(tokenType) -> 7
      JSTokenTypes.ADDITIVE_OPERATIONS.contains(tokenType) -> 8
      JSTokenTypes.MULTIPLICATIVE_OPERATIONS.contains(tokenType) -> 9
      else -> -1
    }
    if (advance && result >= 0) {
      builder.advanceLexer()
    }
    return result
  }

  /**
   * Prefix operators nest by recursion, so - - a gives two PREFIX_EXPRESSION nodes; a missing
   * operand is reported but the node is kept.
   */
  protected open fun parseUnaryExpression(): Boolean {
    val tokenType = builder.tokenType
    if (JSTokenTypes.UNARY_OPERATIONS.containsNullable(tokenType)) {
      val expr = builder.mark()
      builder.advanceLexer()
      if (!parseUnaryExpression()) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
      }
      expr.done(JSElementTypes.PREFIX_EXPRESSION)
      return true
    }
    return parsePostfixExpression()
  }

  /**
   * ++ or -- right after a member expression is postfix only when no line break precedes it, so a
   * on one line and ++b on the next stay separate.
   */
  protected fun parsePostfixExpression(): Boolean {
    val expr = builder.mark()
    if (!parseLeftHandSideExpression(setOf())) {
      expr.drop()
      return false
    }
    val tokenType = builder.tokenType
    if ((tokenType === JSTokenTypes.PLUSPLUS || tokenType === JSTokenTypes.MINUSMINUS) &&
        !JavaScriptParserBase.Companion.hasLineTerminatorBefore(builder)) {
      builder.advanceLexer()
      expr.done(JSElementTypes.POSTFIX_EXPRESSION)
      return true
    }
    expr.drop()
    return true
  }

  /**
   * Parses a comma-separated sequence of assignment expressions and returns false only when the
   * first one is missing.
   */
  @JvmOverloads
  fun parseExpressionOptional(allowIn: Boolean = true): Boolean {
    var expr = builder.mark()
    if (!parseAssignmentExpression(allowIn)) {
      expr.drop()
      return false
    }
    // An in left after the first expression, as when allowIn is false, marks it as the definition
    // in a for-in head and ends parsing here.
    if (builder.tokenType === JSTokenTypes.IN_KEYWORD) {
      expr.done(JSElementTypes.DEFINITION_EXPRESSION)
      return true
    }
    var nestingLevel = 0
    // Each comma re-wraps the sequence so far: a, b, c becomes COMMA(COMMA(a, b), c). Past
    // parser.maxTreeDepth no more wrapping is done and later items are left as siblings.
    while (builder.tokenType === JSTokenTypes.COMMA) {
      builder.advanceLexer()
      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
      }
      if (nestingLevel < parser.maxTreeDepth) {
        expr.done(JSElementTypes.COMMA_EXPRESSION)
        expr = expr.precede()
      }
      nestingLevel++
    }
    expr.drop()
    return true
  }

  /**
   * Parses just a unary-level operand and reports an error when none is present.
   */
  fun parseSimpleExpression() {
    if (!parseUnaryExpression()) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
    }
  }

  open fun parseScriptExpression() {
    parseScriptExpression(true)
  }

  /**
   * Parses an embedded {...} expression: the ECMA_4 dialect allows a full comma expression, others
   * a single argument-style expression. When isEmbeddedToken is true, all remaining tokens are
   * consumed into the node. Otherwise a missing closing brace makes the parser skip up to and
   * including the next XML_RBRACE or end of input.
   */
  fun parseScriptExpression(isEmbeddedToken: Boolean) {
    val root = builder.mark()

    JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.XML_LBRACE, "javascript.parser.message.expected.lbrace")
    val dialect = parser.dialect
    if (dialect === DialectOptionHolder.ECMA_4) {
      parseExpression()
    } else {
      parseArgument()
    }

    if (isEmbeddedToken) {
      JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.XML_RBRACE, "javascript.parser.message.expected.rbrace")
      while (!builder.eof()) {
        builder.advanceLexer()
      }
    } else if (!JavaScriptParserBase.Companion.checkMatches(builder, JSTokenTypes.XML_RBRACE, "javascript.parser.message.expected.rbrace")) {
      // skip tokens until } will be reached
      var tokenType: SyntaxElementType?
      do {
        if (builder.eof()) {
          break
        }
        tokenType = builder.tokenType
        builder.advanceLexer()
      } while (tokenType !== JSTokenTypes.XML_RBRACE)
    }

    root.done(JSElementTypes.EMBEDDED_EXPRESSION)
  }

  /**
   * Parses one type and consumes every remaining token, so the whole input ends up in one
   * EMBEDDED_EXPRESSION node.
   */
  open fun parseTypeInEmbeddedTypeContext() {
    val root = builder.mark()

    parser.typeParser.parseType()
    while (!builder.eof()) {
      builder.advanceLexer()
    }

    root.done(JSElementTypes.EMBEDDED_EXPRESSION)
  }

  companion object {
    @JvmField
    protected val LOG: Logger = noopLogger()

    /**
     * Order matters: async, then get or set, then *; for example, async *m() {} is accepted.
     */
    private val FUNCTION_PROPERTY_MODIFIERS: JSModifiersStructure = JSOrderedModifiersStructure(
      JSModifiersStructureLeaf(JSTokenTypes.ASYNC_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.MULT))

    /**
     * Reports an unclosed string when the final quote is escaped, when a quoted text lacks a
     * matching closing quote, or when it is a single quote character. For example, 'abc gives the
     * error and 'abc' gives null.
     */
    @JvmStatic
    fun validateLiteralText(text: CharSequence): String? {
      if (lastSymbolEscaped(text) ||
          text.startsWith("\"") && (!text.endsWith("\"") || text.length == 1) || text.startsWith("'") && (!text.endsWith("'") || text.length == 1)) {
        return JavaScriptSyntaxBundle.message("javascript.parser.message.unclosed.string.literal")
      }
      return null
    }

    /**
     * Tracks whether the previous character started an escape. For text "a\" the backslash escapes
     * the final quote, so escaped ends true and the literal counts as unclosed. A trailing lone
     * backslash leaves escapes true. Because escaped starts true, an empty text also returns true.
     */
    private fun lastSymbolEscaped(text: CharSequence): Boolean {
      var escapes = false
      var escaped = true
      var i = 0
      while (i < text.length) {
        val c = text[i]
        if (escapes) {
          escapes = false
          escaped = true
        } else {
          if (c == '\\') {
            escapes = true
          }
          escaped = false
        }
        i++
      }
      return escapes || escaped
    }

    /**
     * Tokens that can only begin an operand, so yield before them is a yield expression even
     * outside a generator context.
     */
    private fun isDefinitelyYieldExpression(tokenType: SyntaxElementType?): Boolean {
      return JSKeywordSets.IDENTIFIER_NAMES.containsNullable(tokenType)
             || JSTokenTypes.LITERALS.containsNullable(tokenType)
             || tokenType === JSTokenTypes.LBRACE
             || tokenType === JSTokenTypes.LBRACKET
    }
  }

}
