package fleet.com.intellij.lang.javascript.syntax.typescript

import com.intellij.platform.syntax.Logger
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import com.intellij.platform.syntax.logger.NoopLogger
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.parser.WhitespacesBinders

import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6ExpressionParser
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6Parser
import fleet.com.intellij.lang.javascript.syntax.parsing.FunctionParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JSArrowFunctionDetector
import fleet.com.intellij.lang.javascript.syntax.parsing.JSTypeParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParserBase
import fleet.com.intellij.lang.javascript.syntax.parsing.hasLineTerminatorBefore
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSUnorderedModifiersStructure

import org.jetbrains.annotations.PropertyKey

open class TypeScriptTypeParser<P : ES6Parser>(parser: P) : JSTypeParser<P>(parser) {


  companion object {

    protected val LOG: Logger = NoopLogger.noopLogger()

    /**
     * These keywords become a single-token type and are never parsed as qualified names.
     */
    private val NON_REFERENCE_PRIMITIVE_TYPES = syntaxElementTypeSetOf(
      JSTokenTypes.VOID_KEYWORD,
      JSTokenTypes.ANY_KEYWORD,
      JSTokenTypes.SYMBOL_KEYWORD,
      JSTokenTypes.NEVER_KEYWORD,
      JSTokenTypes.UNKNOWN_KEYWORD,
      JSTokenTypes.OBJECT_TYPE_KEYWORD,
      JSTokenTypes.MIXED_KEYWORD,
      JSTokenTypes.NULL_KEYWORD,
      JSTokenTypes.INTRINSIC_KEYWORD,
    )

    /**
     * `readonly` is a modifier only when another token follows on the same line that is not `,`,
     * `;`, `?`, `:` or `(`. So `readonly?: T` and `readonly(): T` declare members named readonly.
     */
    @JvmField
    protected val AFTER_TYPE_MEMBER_MODIFIERS_PREDICATE: (SyntaxTreeBuilder) -> Boolean = { b ->
      val tt = b.tokenType
      (tt != null && tt !== JSTokenTypes.COMMA && tt !== JSTokenTypes.SEMICOLON && tt !== JSTokenTypes.QUEST && tt !== JSTokenTypes.COLON && tt !== JSTokenTypes.LPAR
       && !b.hasLineTerminatorBefore())
    }

    private val TYPE_MEMBER_MODIFIERS = JSModifiersStructureLeaf(JSTokenTypes.READONLY_KEYWORD)

    private val TYPE_PARAMETER_MODIFIERS_STRUCTURE = JSUnorderedModifiersStructure(
      syntaxElementTypeSetOf(
        JSTokenTypes.CONST_KEYWORD,
        JSTokenTypes.IN_KEYWORD,
        JSTokenTypes.OUT_KEYWORD,
      )
    )

    /**
     * Parses `[key: Type]: Result`. With requireVarName, a name followed by `:` must be an
     * identifier. Otherwise an error is reported, the marker is dropped, and the result is false.
     */
    @JvmStatic
    fun parseIndexSignatureNoMarker(
      marker: SyntaxTreeBuilder.Marker,
      builder: SyntaxTreeBuilder,
      parser: ES6Parser,
      checkSemicolon: Boolean,
      requireVarName: Boolean,
    ): Boolean {

      require(builder.tokenType === JSTokenTypes.LBRACKET)
      builder.advanceLexer()

      val hasColon = builder.lookAhead(1) === JSTokenTypes.COLON
      if (hasColon && requireVarName) {
        if (!parser.isIdentifierToken(builder.tokenType)) {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.name"))
          marker.drop()
          return false
        }
      }

      var result: Boolean = false
      // The parameter is parsed under a temporary emptiness mode, chosen by whether `:` follows
      // the name. The finally block restores the previous mode, so an exception cannot leave the
      // shared function parser changed.
      val data: FunctionParser.MethodEmptiness? = parser.functionParser.methodEmptiness

      try {
        parser.functionParser.methodEmptiness =
          if (!hasColon) FunctionParser.MethodEmptiness.ALWAYS else FunctionParser.MethodEmptiness.POSSIBLY
        result = parser.functionParser.parseSingleParameter(builder.mark())
      }
      finally {
        parser.functionParser.methodEmptiness = data
      }

      if (builder.tokenType !== JSTokenTypes.RBRACKET) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.rbracket"))
        // Even without `]` the node is completed, so the partial signature keeps its place in the
        // tree. The binders pull a leading doc comment into the node.
        marker.done(TypeScriptElementTypes.INDEX_SIGNATURE)
        marker.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
        return result
      }

      builder.advanceLexer()
      // `and` does not short-circuit, so the result type after `]` is parsed even when the
      // parameter failed.
      result = result and ((builder.tokenType !== JSTokenTypes.COLON) || parser.typeParser.tryParseType())

      if (checkSemicolon) {
        parser.statementParser.forceCheckForSemicolon()
      }

      marker.done(TypeScriptElementTypes.INDEX_SIGNATURE)
      marker.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
      return result
    }
  }


  /**
   * Saved and restored around every nested parse. It is false only while parsing the `extends`
   * operand of a conditional type, so in `A extends B extends C ? X : Y` the second `extends` is
   * not taken as the start of a new conditional type.
   */
  private var isConditionalTypeAllowed = true

  /**
   * The marker is dropped, and type arguments must start on the same line. Failures are kept and
   * not rolled back.
   */
  override fun parseQualifiedTypeNameTail(expr: SyntaxTreeBuilder.Marker): Boolean {
    expr.drop()
    return this.tryParseTypeArgumentList(false, false, false)
  }

  /**
   * Returns false without consuming anything when no `:` is present.
   */
  override fun tryParseType(): Boolean {
    if (builder.tokenType === JSTokenTypes.COLON) {
      builder.advanceLexer()
      return this.parseType()
    }

    return false
  }

  override fun parseAfterDotInQualifiedTypeNameRest(allowStar: Boolean, marker: SyntaxTreeBuilder.Marker, separator: SyntaxElementType): Pair<Boolean, SyntaxTreeBuilder.Marker> {
    if (builder.tokenType === JSTokenTypes.LT) {
      // a type argument list follows the qualified name
      return true to marker
    }
    else {
      return super.parseAfterDotInQualifiedTypeNameRest(allowStar, marker, separator)
    }
  }

  override fun parseType(): Boolean {
    val mark = builder.mark()
    if (!this.parseInUnionOrIntersectionType(true, true, true)) {
      mark.drop()
      return false
    }
    else {
      // A conditional type needs `extends` on the same line as the check type. The marker opened
      // before the check type becomes the CONDITIONAL_TYPE.
      if (builder.tokenType === JSTokenTypes.EXTENDS_KEYWORD && !builder.hasLineTerminatorBefore() && this.isConditionalTypeAllowed) {
        builder.advanceLexer()
        val result = this.parseConditionalType()
        mark.done(TypeScriptElementTypes.CONDITIONAL_TYPE)
        return result
      }
      else {
        mark.drop()
        return true
      }
    }
  }

  /**
   * Handles `B ? X : Y` after `extends`. The operand B may not be conditional, but both branches
   * may. On error it returns false, and the caller still completes the node.
   */
  private fun parseConditionalType(): Boolean {
    if (!this.parseTypeWithConditionalTypeAllowed(false)) {
      return false
    }
    else if (builder.tokenType !== JSTokenTypes.QUEST) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.question"))
      return false
    }
    else {
      builder.advanceLexer()
      if (!this.parseTypeWithConditionalTypeAllowed(true)) {
        return false
      }
      else if (builder.tokenType !== JSTokenTypes.COLON) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.colon"))
        return false
      }
      else {
        builder.advanceLexer()
        return this.parseTypeWithConditionalTypeAllowed(true)
      }
    }
  }

  /**
   * This calls itself once. The outer level splits on `|` and the inner level splits on `&`, so `A
   * | B & C` parses as A | (B & C). A node is built only when there are two or more components.
   * One leading separator is skipped, as in `| A | B`.
   */
  protected fun parseInUnionOrIntersectionType(expectedUnion: Boolean, isTopLevel: Boolean, functionTypeAllowedByContext: Boolean): Boolean {
    var typeCounter = 0
    var result = false
    val unionTypeMarker = builder.mark()
    do {
      if (this.canAdvanceSeparator(expectedUnion)) {
        builder.advanceLexer()
      }
      ++typeCounter
      result = if (expectedUnion) {
        // A function type is allowed only as the very first component overall. In `(x) => A | B`
        // the union then belongs to the return type.
        parseInUnionOrIntersectionType(false, isTopLevel && typeCounter == 1, functionTypeAllowedByContext)
      }
      else {
        this.parseUnionOrIntersectionComponent(this.isFunctionTypeAllowed(isTopLevel && typeCounter == 1, functionTypeAllowedByContext))
      }
    }
    while (result && this.isValidSeparator(expectedUnion))
    if (typeCounter == 1) {
      unionTypeMarker.drop()
    }
    else {
      unionTypeMarker.done(TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE)
    }
    return result
  }

  /**
   * This ignores `expectedUnion`: either separator is accepted as a leading one. After that, the
   * loop goes on only while isValidSeparator sees the separator for its own level.
   */
  protected open fun canAdvanceSeparator(expectedUnion: Boolean): Boolean {
    val sepToken = builder.tokenType
    return sepToken === JSTokenTypes.OR || sepToken === JSTokenTypes.AND
  }

  protected open fun isValidSeparator(expectedUnion: Boolean): Boolean {
    return if (expectedUnion) builder.tokenType === JSTokenTypes.OR else builder.tokenType === JSTokenTypes.AND
  }

  protected open fun isFunctionTypeAllowed(isFirstComponent: Boolean, allowedByContext: Boolean): Boolean {
    return isFirstComponent && allowedByContext
  }

  protected open fun parseUnionOrIntersectionComponent(functionTypeAllowed: Boolean): Boolean {
    val type = builder.tokenType
    if (type === JSTokenTypes.KEYOF_KEYWORD) {
      return this.advanceTypeKeywordAndNestedType(TypeScriptElementTypes.TYPE_OPERATOR_TYPE)
    }
    else if (type === JSTokenTypes.AWAITED_KEYWORD) {
      return this.advanceTypeKeywordAndNestedType(TypeScriptElementTypes.AWAITED_TYPE)
    }
    else if (type === JSTokenTypes.INFER_KEYWORD && this.parseInferType()) {
      return true
    }
    else {
      // Reset to true for the component so that a parenthesized or nested type inside an `extends`
      // operand may itself be conditional, as in `A extends (B extends C ? D : E) ? F : G`.
      val wasConditionalTypeAllowed = this.isConditionalTypeAllowed
      this.isConditionalTypeAllowed = true
      val result = this.parseDistinctType(functionTypeAllowed, true)
      this.isConditionalTypeAllowed = wasConditionalTypeAllowed
      return result
    }
  }

  /**
   * `infer` not followed by an identifier rolls back, and the caller then parses it as an ordinary
   * type.
   */
  private fun parseInferType(): Boolean {
    val marker = builder.mark()
    builder.advanceLexer()
    val t = builder.tokenType

    if (!this.isIdentifierToken(t)) {
      marker.rollbackTo()
      return false
    }
    else {
      builder.advanceLexer()
      tryParseConstraintOfInferType()
      marker.done(TypeScriptElementTypes.INFER_TYPE)
      return true
    }
  }

  private fun tryParseConstraintOfInferType() {
    // The condition is true exactly when the current token is `extends`.
    if (!(builder.tokenType !== JSTokenTypes.EXTENDS_KEYWORD)) {
      val marker = builder.mark()
      builder.advanceLexer()
      // The constraint is parsed with conditional types disallowed, so `infer M extends number ? A
      // : B` does not swallow the outer `? A : B`.
      this.parseTypeWithConditionalTypeAllowed(false)
      if (this.isConditionalTypeAllowed && builder.tokenType === JSTokenTypes.QUEST) {
        // if we parsed parts of conditional type:
        //   T extends infer M extends number ? true : false;
        // and didn't continue since outer conditional type
        //   T extends infer M extends number ? true : false ? 1 : 0;
        // is not allowed, that we shouldn't consider `extends number` as constraint of `infer T`
        marker.rollbackTo()
      }
      else {
        marker.drop()
      }
    }
  }

  private fun parseTypeWithConditionalTypeAllowed(isConditionalTypeAllowed: Boolean): Boolean {
    val wasConditionalTypeAllowed = this.isConditionalTypeAllowed
    this.isConditionalTypeAllowed = isConditionalTypeAllowed
    val result = this.parseType()
    this.isConditionalTypeAllowed = wasConditionalTypeAllowed
    return result
  }

  /**
   * The operand is a single component, so `keyof A | B` applies `keyof` to A only.
   */
  protected fun advanceTypeKeywordAndNestedType(type: SyntaxElementType): Boolean {
    val marker = builder.mark()
    builder.advanceLexer()
    val result = this.parseUnionOrIntersectionComponent(true)
    marker.done(type)
    return result
  }

  /**
   * For `readonly`: `readonly [A, B]` gives a tuple node that starts at `readonly` and contains
   * the attribute list. `readonly [A, B][]` gives a tuple over `[A, B]` only, and the ARRAY_TYPE
   * then starts at `readonly`. `readonly string[]` parses `string` with no suffix and leaves the
   * `[]` to parseSuffixType. Any other shape rolls back, and `readonly` is parsed as a plain type
   * name.
   */
  protected open fun parseDistinctType(functionTypeAllowed: Boolean, readonlyTypeAllowed: Boolean): Boolean {
    val t = builder.tokenType
    var typeMarker = builder.mark()
    var attListMarker: SyntaxTreeBuilder.Marker? = null
    var result: Boolean
    if (t === JSTokenTypes.READONLY_KEYWORD) {
      if (readonlyTypeAllowed) {
        var parsed = false
        var beforeAttrList: SyntaxTreeBuilder.Marker? = builder.mark()
        attListMarker = builder.mark()
        builder.advanceLexer()
        // The attribute list holds only the `readonly` token. parseSuffixType later uses this
        // marker so that an array type can begin before it.
        attListMarker!!.done(JSElementTypes.ATTRIBUTE_LIST)
        // Placed after the attribute list. When it survives, it replaces typeMarker, so that array
        // and index suffixes wrap the inner type and not the `readonly` keyword.
        var markerForArrayPostfix: SyntaxTreeBuilder.Marker? = builder.mark()
        if (builder.tokenType === JSTokenTypes.LBRACKET) {
          val mark = builder.mark()
          val tupleParsed = this.doParseTupleType()
          if (tupleParsed) {
            if (!this.areArrayBracketsFollowing()) {
              mark.drop()
              markerForArrayPostfix!!.drop()
              markerForArrayPostfix = null
              beforeAttrList!!.done(this.getTupleTypeElementType())
              beforeAttrList = null
              attListMarker = null
            } else {//don't drop marker, happy path
              mark.done(this.getTupleTypeElementType())
            }

            parsed = true
          } else {
            mark.drop()
          }
        } else {
          // `false, false`: the inner type gets no suffix here, so any `[...]` stays for the outer
          // parseSuffixType, which can attach the attribute list.
          val parsedType = this.parseDistinctType(false, false)
          if (parsedType && this.validateReadonlyTail()) {
            parsed = true
          }
        }

        // Dropped here unless the bare-tuple case has already turned it into the tuple node.
        beforeAttrList?.drop()

        if (!parsed) {
          markerForArrayPostfix!!.drop()
          // This also throws away the nodes built by the failed tuple or inner-type attempt.
          attListMarker!!.rollbackTo()
          attListMarker = null
          result = this.parseNamedOrThisType()
        } else {
          if (markerForArrayPostfix != null) {
            typeMarker.drop()
            typeMarker = markerForArrayPostfix
          }

          result = true
        }
      } else {
        result = this.parseNamedOrThisType()
      }
    } else {
      result = this.parseDistinctTypeNoSuffix(functionTypeAllowed)
    }

    if (readonlyTypeAllowed) {
      // `and` does not short-circuit, so suffixes are still parsed after a failed component.
      // Without `readonlyTypeAllowed` the caller parses the suffixes instead.
      result = result and this.parseSuffixType(typeMarker, attListMarker)
    } else {
      typeMarker.drop()
    }

    return result
  }

  protected open fun parseDistinctTypeNoSuffix(functionTypeAllowed: Boolean): Boolean {
    val type = builder.tokenType
    if (type === JSTokenTypes.LPAR) {
      return this.parseFunctionOrParenthesizedType(functionTypeAllowed)
    }
    else if (type === JSTokenTypes.NEW_KEYWORD || type === JSTokenTypes.LT || this.isAbstractNew(type)) {
      return this.parseFunctionType()
    }
    else if (type === JSTokenTypes.LBRACE) {
      return if (this.isStartOfMappedType()) this.parseMappedType() else this.parseObjectType()
    }
    else if (type === JSTokenTypes.LBRACKET) {
      return this.parseTupleType()
    }
    else if (type === JSTokenTypes.IMPORT_KEYWORD) {
      val marker = builder.mark()
      this.parseImportTypeInner()
      marker.done(this.getSingleTypeElementType())
      return true
    }
    else if (type === JSTokenTypes.TYPEOF_KEYWORD) {
      // `typeof import("m")` builds a single type and not a TYPEOF_TYPE.
      if (builder.lookAhead(1) === JSTokenTypes.IMPORT_KEYWORD) {
        val marker = builder.mark()
        builder.advanceLexer()
        this.parseImportTypeInner()
        marker.done(this.getSingleTypeElementType())
      }
      else {
        val marker = builder.mark()
        builder.advanceLexer()
        this.parseTypeOfInnerExpression()
        marker.done(TypeScriptElementTypes.TYPEOF_TYPE)
      }

      return true
    }
    else if (type === JSTokenTypes.THIS_KEYWORD && builder.lookAhead(1) !== JSTokenTypes.IS_KEYWORD) {
      val marker = builder.mark()
      builder.advanceLexer()
      marker.done(TypeScriptElementTypes.THIS_TYPE)
      return true
    }
    else if (type === JSTokenTypes.THIS_KEYWORD || type === JSTokenTypes.ASSERTS_KEYWORD || NON_REFERENCE_PRIMITIVE_TYPES.containsNullable(type) || this.isIdentifierToken(type)) {
      return this.parseNamedOrThisType()
    }
    else if (JSTokenTypes.STRING_LITERALS.containsNullable(type)) {
      this.parseSingleTokenLiteralType(TypeScriptElementTypes.STRING_LITERAL_TYPE)
      return true
    }
    else if (type === JSTokenTypes.BACKQUOTE) {
      // A template with one part and no substitutions is a plain string literal type unless a
      // subclass disables this. Three tokens were checked, and the helper consumes exactly those
      // three.
      if (builder.lookAhead(1) === JSTokenTypes.STRING_TEMPLATE_PART && builder.lookAhead(2) === JSTokenTypes.BACKQUOTE && this.allowSingleTemplateLiteralInType()) {
        this.parseStringTemplateAsTypeLiteral()
        return true
      }
      else {
        return this.parseTemplateLiteralType()
      }
    }
    else if (type === JSTokenTypes.NUMERIC_LITERAL || type === JSTokenTypes.MINUS && builder.lookAhead(1) === JSTokenTypes.NUMERIC_LITERAL) {
      val literalTypeMark = builder.mark()
      var prefixMark: SyntaxTreeBuilder.Marker? = null
      if (type === JSTokenTypes.MINUS) {
        prefixMark = builder.mark()
        builder.advanceLexer()
      }

      val expressionMarker = builder.mark()
      builder.advanceLexer()
      expressionMarker.done(JSElementTypes.LITERAL_EXPRESSION)
      prefixMark?.done(JSElementTypes.PREFIX_EXPRESSION)
      literalTypeMark.done(TypeScriptElementTypes.NUMBER_LITERAL_TYPE)
      return true
    }
    else if (JSTokenTypes.BOOLEAN_LITERALS.containsNullable(type)) {
      this.parseSingleTokenLiteralType(TypeScriptElementTypes.BOOLEAN_LITERAL_TYPE)
      return true
    }
    else if (type === JSTokenTypes.FUNCTION_KEYWORD) {
      return this.parseJSDocFunctionType()
    }
    else if (type === JSTokenTypes.EXCL || type === JSTokenTypes.MULT || type === JSTokenTypes.QUEST) {
      return this.parseJSDocAnyOrDecoratedType()
    }
    else {
      builder.error(this.getTypeNameExpectedMessage())
      return false
    }
  }

  /**
   * A missing `)` is reported, and the parenthesized node is still completed.
   */
  protected fun parseFunctionOrParenthesizedType(functionTypeAllowed: Boolean): Boolean {
    var result = false
    val isFunctionType = functionTypeAllowed && this.isFunctionTypeExpected()
    if (isFunctionType) {
      result = this.parseFunctionType()
    }
    else {
      val parenthesized = builder.mark()
      builder.advanceLexer()
      result = this.parseType()
      if (builder.tokenType === JSTokenTypes.RPAR) {
        builder.advanceLexer()
      }
      else {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.rparen"))
        result = false
      }

      parenthesized.done(TypeScriptElementTypes.PARENTHESIZED_TYPE)
    }

    return result
  }

  /**
   * `*` alone is the any type. `!T` and `?T` become decorated types. When no type follows, a lone
   * `?` is reparsed as a single-token type, but `!` keeps the decorated node with a false result.
   */
  private fun parseJSDocAnyOrDecoratedType(): Boolean {
    var mark = builder.mark()
    val startToken = builder.tokenType

    builder.advanceLexer()

    if (startToken === JSTokenTypes.MULT) {
      mark.done(this.getSingleTypeElementType())
      return true
    }

    val result = this.parseDistinctType(false, false)
    if (!result && startToken !== JSTokenTypes.EXCL) {
      mark.rollbackTo()
      mark = builder.mark()
      builder.advanceLexer()
      mark.done(this.getSingleTypeElementType())
      return true
    }

    mark.done(TypeScriptElementTypes.JSDOC_DECORATED_TYPE)
    return result
  }

  /**
   * `function()` gets an EMPTY_EXPRESSION so the empty list still has a node. A bad parameter list
   * is reported, but the node is completed and the result is true.
   */
  protected open fun parseJSDocFunctionType(): Boolean {
    val mark = builder.mark()
    builder.advanceLexer()
    var token = builder.tokenType
    if (token === JSTokenTypes.LPAR) {
      builder.advanceLexer()
      var success = true

      if (builder.tokenType !== JSTokenTypes.RPAR) {
        while (true) {
          if (!this.parseJSDocFunctionTypeParameter()) {
            success = false
            break
          }

          val type = builder.tokenType
          if (type === JSTokenTypes.RPAR) {
            builder.advanceLexer()
            break
          }

          if (type !== JSTokenTypes.COMMA) {
            success = false
            break
          }

          builder.advanceLexer()
        }
      } else {
        val emptyMarker = builder.mark()
        emptyMarker.done(JSElementTypes.EMPTY_EXPRESSION)
        builder.advanceLexer()
      }

      if (!success) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.type"))
        mark.done(TypeScriptElementTypes.JSDOC_FUNCTION_TYPE)
        return true
      }

      token = builder.tokenType
    }

    if (token === JSTokenTypes.COLON) {
      builder.advanceLexer()
      this.parseType()
    }

    mark.done(TypeScriptElementTypes.JSDOC_FUNCTION_TYPE)
    return true
  }

  /**
   * Accepts `...` alone, `new: T`, `this: T`, `name: T`, `name?: T`, a trailing `, optional`, and
   * `=`/`?` followed by a default value token.
   */
  fun parseJSDocFunctionTypeParameter(): Boolean {
    val mark = builder.mark()
    var afterDotDotDot: SyntaxElementType?
    var result: Boolean
    val type = builder.tokenType
    if (type === JSTokenTypes.DOT_DOT_DOT) {
      builder.advanceLexer()
      afterDotDotDot = builder.tokenType
      if (afterDotDotDot === JSTokenTypes.RPAR || afterDotDotDot === JSTokenTypes.COMMA || builder.eof()) {
        mark.done(TypeScriptElementTypes.JSDOC_FUNCTION_TYPE_PARAMETER)
        return true
      }
    }
    else if (type === JSTokenTypes.NEW_KEYWORD || type === JSTokenTypes.THIS_KEYWORD) {
      builder.advanceLexer()
      afterDotDotDot = builder.tokenType
      if (afterDotDotDot !== JSTokenTypes.COLON) {
        mark.done(TypeScriptElementTypes.JSDOC_FUNCTION_TYPE_PARAMETER)
        return true
      }

      builder.advanceLexer()
    }

    if (this.isIdentifierToken(builder.tokenType)) {
      if (builder.lookAhead(1) === JSTokenTypes.COLON) {
        // `module:`, `event:` and `external:` are not split off as a name. These tokens are left
        // for parseType.
        if (this.isPossibleTypePrefxiWithColon()) {
          builder.advanceLexer()
          builder.advanceLexer()
        }
      }
      else if (builder.lookAhead(1) === JSTokenTypes.QUEST && builder.lookAhead(2) === JSTokenTypes.COLON) {
        builder.advanceLexer()
        builder.advanceLexer()
        builder.advanceLexer()
      }
    }

    result = this.parseType()
    if (builder.tokenType === JSTokenTypes.COMMA) {
      afterDotDotDot = builder.lookAhead(1)
      if (this.isIdentifierToken(afterDotDotDot)) {
        val temp = builder.mark()
        builder.advanceLexer()
        // `T, optional` is folded into this parameter: the comma is consumed and the word is
        // remapped to `?`. Any other identifier after the comma is rolled back.
        if ("optional" == builder.tokenText) {
          builder.remapCurrentToken(JSTokenTypes.QUEST)
          builder.advanceLexer()
          temp.drop()
        }
        else {
          temp.rollbackTo()
        }
      }
    }

    if (builder.tokenType === JSTokenTypes.QUEST || builder.tokenType === JSTokenTypes.EQ) {
      builder.advanceLexer()
      afterDotDotDot = builder.tokenType
      if (this.isIdentifierToken(afterDotDotDot) || afterDotDotDot === JSTokenTypes.STRING_LITERAL || afterDotDotDot === JSTokenTypes.TRUE_KEYWORD || afterDotDotDot === JSTokenTypes.FALSE_KEYWORD || afterDotDotDot === JSTokenTypes.NULL_KEYWORD || afterDotDotDot === JSTokenTypes.UNDEFINED_KEYWORD) {
        builder.advanceLexer()
      }
    }

    mark.done(TypeScriptElementTypes.JSDOC_FUNCTION_TYPE_PARAMETER)
    return result
  }

  private fun isPossibleTypePrefxiWithColon(): Boolean {
    return builder.tokenType !== JSTokenTypes.MODULE_KEYWORD && "event" != builder.tokenText && "external" != builder.tokenText
  }

  /**
   * Lookahead only: the marker is always rolled back, so no tokens are consumed. The result is
   * true only when there is at least one bracket group and the last one is empty. So `T[]` and
   * `T["k"][]` give true, while `T` and `T["k"]` give false, and `readonly T` alone is not treated
   * as a readonly type.
   */
  private fun validateReadonlyTail(): Boolean {
    var indexerTailMarker: SyntaxTreeBuilder.Marker? = null
    var `correctIndexerTail` = true
    var correctTailEnd = false
    while (JSTokenTypes.LBRACKET === builder.tokenType) {
      if (indexerTailMarker == null) {
        indexerTailMarker = builder.mark()
      }
      builder.advanceLexer()
      if (JSTokenTypes.RBRACKET === builder.tokenType) {
        builder.advanceLexer()
        correctTailEnd = true
        continue
      }
      correctTailEnd = false
      `correctIndexerTail` = parseType()
      if (!`correctIndexerTail`) {
        break
      }
      if (JSTokenTypes.RBRACKET !== builder.tokenType) {
        `correctIndexerTail` = false
        break
      }
      builder.advanceLexer()
    }
    indexerTailMarker?.rollbackTo()
    return `correctIndexerTail` && `correctTailEnd`
  }

  private fun parseStringTemplateAsTypeLiteral() {
    val mMarker = builder.mark()
    val expressionMarker = builder.mark()
    builder.advanceLexer()
    builder.advanceLexer()
    builder.advanceLexer()
    expressionMarker.done(JSElementTypes.STRING_TEMPLATE_EXPRESSION)
    mMarker.done(TypeScriptElementTypes.STRING_LITERAL_TYPE)
  }

  /**
   * Returns false only when the input ends before the closing backquote and nothing was parsed.
   * Unexpected tokens are reported and skipped so that the loop always moves forward.
   */
  private fun parseTemplateLiteralType(): Boolean {
    var parsedSomething = false
    val templateLiteralType = builder.mark()
    builder.advanceLexer()
    while (builder.tokenType !== JSTokenTypes.BACKQUOTE) {
      if (builder.eof()) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.missing.back.quote"))
        templateLiteralType.done(TypeScriptElementTypes.TEMPLATE_LITERAL_TYPE)
        return parsedSomething
      }
      if (builder.tokenType === JSTokenTypes.STRING_TEMPLATE_PART) {
        builder.advanceLexer()
      }
      else if (builder.tokenType === JSTokenTypes.DOLLAR) {
        builder.advanceLexer()
        if (builder.tokenType === JSTokenTypes.LBRACE) {
          builder.advanceLexer()
          if (!parseType()) {
            builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.type.name"))
          }
          checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
        }
      }
      else {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.missing.back.quote"))
        builder.advanceLexer()
      }
      parsedSomething = true
    }
    checkMatches(builder, JSTokenTypes.BACKQUOTE, "javascript.parser.message.missing.back.quote")
    templateLiteralType.done(TypeScriptElementTypes.TEMPLATE_LITERAL_TYPE)
    return true
  }

  protected open fun allowSingleTemplateLiteralInType(): Boolean {
    return true
  }

  private fun areArrayBracketsFollowing(): Boolean {
    return builder.tokenType === JSTokenTypes.LBRACKET && builder.lookAhead(1) === JSTokenTypes.RBRACKET
  }

  /**
   * Covers `x is T`, `asserts x is T`, `asserts x` and `unique symbol`. A line break before `is`
   * means it is not a predicate: the marker rolls back and the name is parsed as an ordinary type.
   */
  private fun parseNamedOrThisType(): Boolean {
    var result = false

    val isAssert = builder.tokenType === JSTokenTypes.ASSERTS_KEYWORD
    val lookAhead = builder.lookAhead(if (isAssert) 2 else 1)

    if (lookAhead === JSTokenTypes.IS_KEYWORD) {
      val marker = builder.mark()
      if (isAssert) {
        builder.advanceLexer()
      }
      val innerMarker = builder.mark()
      builder.advanceLexer()
      innerMarker.done(JSElementTypes.REFERENCE_EXPRESSION)
      if (!builder.hasLineTerminatorBefore()) {
        result = this.parseTypePredicate(marker)
      } else {
        marker.rollbackTo()
        result = parseSingleOrPrimitiveType()
      }
    }
    else if (isAssert) {
      val marker = builder.mark()
      builder.advanceLexer()
      val innerMarker = builder.mark()
      builder.advanceLexer()
      innerMarker.done(JSElementTypes.REFERENCE_EXPRESSION)
      marker.done(TypeScriptElementTypes.TYPE_PREDICATE)
      result = true
    }
    else {
      var isUniqueSymbol = false
      if (this.isIdentifierToken(lookAhead) && "unique" == builder.tokenText) {
        val mark = builder.mark()
        builder.advanceLexer()
        if ("symbol" != builder.tokenText) {
          mark.rollbackTo()
        } else {
          builder.advanceLexer()
          mark.done(this.getSingleTypeElementType())
          isUniqueSymbol = true
        }
      }

      result = isUniqueSymbol || this.parseSingleOrPrimitiveType()
    }

    return result
  }

  protected open fun parseTypeOfInnerExpression(): Boolean {
    if (builder.tokenType === JSTokenTypes.THIS_KEYWORD) {
      var marker = builder.mark()
      parser.buildTokenElement(JSElementTypes.THIS_EXPRESSION)
      // `private` after `this.` is a keyword token, so it is consumed here before the
      // qualified-name rest.
      if (builder.tokenType === JSTokenTypes.DOT && builder.lookAhead(1) === JSTokenTypes.PRIVATE_KEYWORD) {
        builder.advanceLexer()
        builder.advanceLexer()
        marker.done(JSElementTypes.REFERENCE_EXPRESSION)
        marker = marker.precede()
      }

      if (!this.parseQualifiedTypeNameRest(false, marker)) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
        return false
      } else {
        return true
      }
    }
    else if (!this.parseQualifiedTypeName()) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
      return false
    } else {
      return true
    }
  }

  /**
   * Parses `import("m").A.B`. The outer marker wraps the import call so that the qualified rest
   * can extend it.
   */
  private fun parseImportTypeInner() {
    val expr = builder.mark()
    val call = builder.mark()
    (parser as ES6Parser).expressionParser.parseImportCall(call)

    if (!this.parseQualifiedTypeNameRest(false, expr)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
    }
  }

  protected fun parseSuffixType(typeMarker: SyntaxTreeBuilder.Marker): Boolean {
    return this.parseSuffixType(typeMarker, null)
  }

  /**
   * Each `[` on the same line adds one postfix. `[X]` becomes INDEXED_ACCESS_TYPE and `[]` becomes
   * ARRAY_TYPE. After each one the marker is preceded, so `T[][]` nests as ARRAY(ARRAY(T)). The
   * marker left over when the loop ends is dropped.
   */
  protected open fun parseSuffixType(typeMarker: SyntaxTreeBuilder.Marker, attributeListMarker: SyntaxTreeBuilder.Marker?): Boolean {
    var markerForArrayPostfix = typeMarker
    var result = true
    while (this.canContinueParsingArray()) {
      builder.advanceLexer()
      if (this.isStartOfType()) {
        // The result of this parse is ignored. Only a missing `]` makes the suffix fail.
        this.parseType()
        if (builder.tokenType !== JSTokenTypes.RBRACKET) {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.rbracket"))
          result = false
          break
        }
        builder.advanceLexer()
        markerForArrayPostfix.done(TypeScriptElementTypes.INDEXED_ACCESS_TYPE)
      } else {
        if (builder.tokenType !== JSTokenTypes.RBRACKET) {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.rbracket"))
          result = false
          break
        }
        builder.advanceLexer()
        // This is the last `[]` after `readonly`. The array node is started before the attribute
        // list so that it covers `readonly`. The normal marker is dropped so that no duplicate
        // node is left.
        if (attributeListMarker != null && !this.canContinueParsingArray()) {
          markerForArrayPostfix.drop()
          attributeListMarker.precede().done(TypeScriptElementTypes.ARRAY_TYPE)
          return true
        }
        markerForArrayPostfix.done(TypeScriptElementTypes.ARRAY_TYPE)
      }
      markerForArrayPostfix = markerForArrayPostfix.precede()
    }
    markerForArrayPostfix.drop()
    return result
  }

  private fun canContinueParsingArray(): Boolean {
    return builder.tokenType === JSTokenTypes.LBRACKET && !builder.hasLineTerminatorBefore()
  }

  private fun parseSingleTokenLiteralType(literalType: SyntaxElementType) {
    val typeMarker = builder.mark()
    val errorMessage = (parser as ES6Parser).expressionParser.validateLiteral()
    parser.buildTokenElement(JSElementTypes.LITERAL_EXPRESSION)
    if (errorMessage != null) {
      builder.error(errorMessage)
    }

    typeMarker.done(literalType)
  }

  private fun parseSingleOrPrimitiveType(): Boolean {
    if (NON_REFERENCE_PRIMITIVE_TYPES.containsNullable(builder.tokenType)) {
      val marker = builder.mark()
      builder.advanceLexer()
      marker.done(this.getSingleTypeElementType())
      return true
    }
    else {
      return this.parserSingleType()
    }
  }

  /**
   * The node is completed even when the qualified name fails.
   */
  protected fun parserSingleType(): Boolean {
    val marker = builder.mark()
    val result = this.parseQualifiedTypeName()

    marker.done(this.getSingleTypeElementType())

    return result
  }

  private fun parseTypePredicate(marker: SyntaxTreeBuilder.Marker): Boolean {
    builder.advanceLexer()
    val result = this.parseType()

    marker.done(TypeScriptElementTypes.TYPE_PREDICATE)

    return result
  }

  protected open fun isFunctionTypeExpected(): Boolean {
    return this.isFunctionTypeExpected(0)
  }

  /**
   * Lookahead from `(` without consuming anything. A function type is assumed for `()`, `(...`, a
   * destructuring pattern confirmed by the arrow detector, `(x,`, `(x:`, `(x?` and `(x) =>`.
   * Anything else is a parenthesized type. `startIndex` lets isStartOfType probe a `(` further
   * ahead.
   */
  private fun isFunctionTypeExpected(startIndex: Int): Boolean {
    val elementTypeAfterLPar = builder.lookAhead(startIndex + 1)
    if (elementTypeAfterLPar == null || elementTypeAfterLPar === JSTokenTypes.RPAR) {
      return true
    }
    else if (elementTypeAfterLPar === JSTokenTypes.DOT_DOT_DOT) {
      return true
    }
    else if (FunctionParser.willParseDestructuringAssignment(elementTypeAfterLPar)
             && JSArrowFunctionDetector.isArrowFunctionType(builder, (parser as ES6Parser).functionParser as FunctionParser<*>)) {
      return true
    }
    else if (elementTypeAfterLPar !== JSTokenTypes.THIS_KEYWORD && !this.isIdentifierToken(elementTypeAfterLPar)) {
      return false
    }
    else {
      val elementTypeAfterIdentifier = builder.lookAhead(startIndex + 2)
      if (this.isDefinitelyFunctionToken(elementTypeAfterIdentifier)) {
        return true
      }
      else if (elementTypeAfterIdentifier === JSTokenTypes.RPAR) {
        val elementTypeAfterRPar = builder.lookAhead(startIndex + 3)
        return elementTypeAfterRPar === JSTokenTypes.EQGT
      }
      else {
        return false
      }
    }
  }

  @Suppress("GrazieInspection")
  protected open fun isDefinitelyFunctionToken(elementTypeAfterIdentifier: SyntaxElementType?): Boolean {
    return elementTypeAfterIdentifier === JSTokenTypes.COMMA || elementTypeAfterIdentifier === JSTokenTypes.COLON || elementTypeAfterIdentifier === JSTokenTypes.QUEST
  }

  /**
   * Covers `abstract new (...) => T`, `new (...) => T` and `(...) => T`. `abstract` is kept as an
   * attribute list.
   */
  private fun parseFunctionType(): Boolean {
    val marker = builder.mark()
    if (builder.tokenType == JSTokenTypes.ABSTRACT_KEYWORD) {
      val attributeList = builder.mark()
      builder.advanceLexer()
      attributeList.done(JSElementTypes.ATTRIBUTE_LIST)
    }
    if (builder.tokenType === JSTokenTypes.NEW_KEYWORD) {
      builder.advanceLexer()
    }

    var result = this.parseFunctionParameterList()
    result = parseFunctionReturnType(marker, result)
    return result
  }

  private fun isAbstractNew(type: SyntaxElementType?): Boolean {
    return type == JSTokenTypes.ABSTRACT_KEYWORD && builder.lookAhead(1) == JSTokenTypes.NEW_KEYWORD
  }

  protected open fun parseFunctionReturnType(marker: SyntaxTreeBuilder.Marker, result: Boolean): Boolean {
    var result = result
    // `and` does not short-circuit, so the return type is parsed even when `=>` is missing.
    result = result and checkMatches(builder, JSTokenTypes.EQGT, "javascript.parser.message.expected.eqgt")
    result = result and this.parseTypeWithConditionalTypeAllowed(true)
    marker.done(TypeScriptElementTypes.FUNCTION_TYPE)
    return result
  }

  private fun parseTupleType(): Boolean {
    val marker = builder.mark()
    val result = this.doParseTupleType()
    marker.done(this.getTupleTypeElementType())
    return result
  }

  protected open fun getTupleTypeElementType(): SyntaxElementType {
    return TypeScriptElementTypes.TUPLE_TYPE
  }

  /**
   * Empty slots such as `[, A]` are reported and their commas skipped. A trailing comma as in
   * `[A,]` is accepted. End of input stops the loop, and the missing `]` is reported.
   */
  protected open fun doParseTupleType(): Boolean {
    var result = true

    require(builder.tokenType === JSTokenTypes.LBRACKET)
    builder.advanceLexer()

    var commaExpected = false
    while (builder.tokenType !== JSTokenTypes.RBRACKET && !builder.eof()) {
      if (commaExpected && !checkMatches(
          builder, JSTokenTypes.COMMA,
          "javascript.parser.message.expected.tuple.comma.or.rbracket"
        )) {
        result = false
        break
      }

      if (builder.tokenType === JSTokenTypes.COMMA) {
        builder.error(this.getTypeNameExpectedMessage())
        while (builder.tokenType === JSTokenTypes.COMMA) {
          builder.advanceLexer()
        }
      }

      if (builder.tokenType === JSTokenTypes.RBRACKET) {
        break
      }

      if (!this.parseTupleTypeMember()) {
        result = false
        break
      }

      commaExpected = true
    }

    if (!checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")) {
      result = false
    }

    return result
  }

  private fun parseTupleTypeMember(): Boolean {
    val element = builder.mark()

    val isSpread = builder.tokenType === JSTokenTypes.DOT_DOT_DOT
    if (isSpread) {
      builder.advanceLexer()
    }

    if (this.isTupleElementName()) {
      builder.advanceLexer()
      if (builder.tokenType === JSTokenTypes.QUEST) {
        builder.advanceLexer()
      }

      // isTupleElementName has already checked that `:` or `?:` follows the name.
      require(builder.tokenType === JSTokenTypes.COLON)
      builder.advanceLexer()

      if (!this.parseType()) {
        element.drop()
        return false
      }
    }
    else {
      if (!this.parseType()) {
        element.drop()
        return false
      }

      // `T?` marks an unnamed member optional, but not after `...`.
      if (!isSpread && builder.tokenType === JSTokenTypes.QUEST) {
        builder.advanceLexer()
      }
    }

    element.done(TypeScriptElementTypes.TUPLE_MEMBER_ELEMENT)
    return true
  }

  private fun isTupleElementName(): Boolean {
    return JSKeywordSets.IDENTIFIER_NAMES.containsNullable(builder.tokenType) && this.isStartOfType() && this.isNextTokenColonOrQuestionColon()
  }

  private fun isNextTokenColonOrQuestionColon(): Boolean {
    val type = builder.lookAhead(1)
    return type === JSTokenTypes.COLON || type === JSTokenTypes.QUEST && builder.lookAhead(2) === JSTokenTypes.COLON
  }


  open fun parseObjectType(): Boolean {
    if (builder.tokenType !== JSTokenTypes.LBRACE) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.lbrace"))
      return false
    }
    else {
      return this.parseObjectType(JSTokenTypes.RBRACE, "javascript.parser.message.missing.rbrace")
    }
  }


  fun parseMappedType(): Boolean {
    val mark = builder.mark()
    val result = this.parseMappedTypeNoMarker()
    mark.done(TypeScriptElementTypes.MAPPED_TYPE)
    return result
  }

  /**
   * Lookahead only, for `{ [+|-] [readonly] [ name in`. For `{ -readonly [K in T] }` the indices
   * are 1 `-`, 2 `readonly`, 3 `[`, 4 `K`, 5 `in`.
   */
  protected fun isStartOfMappedType(): Boolean {
    var startCheckIndex = 1
    var type = builder.lookAhead(1)
    if (type === JSTokenTypes.PLUS || type === JSTokenTypes.MINUS) {
      type = builder.lookAhead(2)
      ++startCheckIndex
    }

    if (type === JSTokenTypes.READONLY_KEYWORD) {
      ++startCheckIndex
    }

    val nextToken = builder.lookAhead(startCheckIndex) ?: return false
    return if (nextToken != JSTokenTypes.LBRACKET) {
      false
    } else {
      val afterNext = builder.lookAhead(startCheckIndex + 1)
      if (!this.isIdentifierToken(afterNext)) {
        false
      } else {
        builder.lookAhead(startCheckIndex + 2) == JSTokenTypes.IN_KEYWORD
      }
    }
  }

  /**
   * A `+` or `-` must be followed by `readonly`, and after `]` by `?`. Each stage returns false on
   * the first missing token, and the MAPPED_TYPE node is still completed by the caller.
   */
  protected fun parseMappedTypeNoMarker(): Boolean {
    if (!checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
      return false
    }

    var tokenType = builder.tokenType
    var mustHaveReadonly = false

    if (tokenType === JSTokenTypes.PLUS || tokenType === JSTokenTypes.MINUS) {
      builder.advanceLexer()
      mustHaveReadonly = true
    }

    if (!mustHaveReadonly && builder.tokenType === JSTokenTypes.READONLY_KEYWORD) {
      builder.advanceLexer()
    }

    if (mustHaveReadonly && !checkMatches(builder, JSTokenTypes.READONLY_KEYWORD, "javascript.parser.message.expected.readonly")) {
      return false
    }

    if (!checkMatches(builder, JSTokenTypes.LBRACKET, "javascript.parser.message.expected.lbracket")) {
      return false
    }

    if (!this.parseMappedTypeParameter()) {
      return false
    }

    if (!checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")) {
      return false
    }

    var mustHaveQuestion = false
    tokenType = builder.tokenType
    if (tokenType === JSTokenTypes.PLUS || tokenType === JSTokenTypes.MINUS) {
      builder.advanceLexer()
      mustHaveQuestion = true
    }

    if (!mustHaveQuestion && builder.tokenType === JSTokenTypes.QUEST) {
      builder.advanceLexer()
    }

    if (mustHaveQuestion && !checkMatches(builder, JSTokenTypes.QUEST, "javascript.parser.message.expected.question")) {
      return false
    }

    this.tryParseType()

    (parser as ES6Parser).statementParser.forceCheckForSemicolon()
    return checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
  }

  /**
   * Parses `K in T`, with an optional `as U` remapping. When no identifier or no `in` is found,
   * the marker is dropped without a node.
   */
  protected fun parseMappedTypeParameter(): Boolean {
    val parameter = builder.mark()
    if (!this.isIdentifierToken(builder.tokenType)) {
      parameter.drop()
      return false
    }
    else {
      builder.advanceLexer()
      if (!checkMatches(builder, JSTokenTypes.IN_KEYWORD, "javascript.parser.message.expected.in")) {
        parameter.drop()
        return false
      }
      else {
        var result = this.parseType()
        if (builder.tokenType === JSTokenTypes.AS_KEYWORD) {
          builder.advanceLexer()
          result = result and this.parseType()
        }

        parameter.done(TypeScriptElementTypes.MAPPED_TYPE_PARAMETER)
        return result
      }
    }
  }

  /**
   * The loop also stops at another opening token of the same kind. That is reported as a missing
   * closer, so a following block is not read as members.
   */
  protected fun parseObjectType(rBraceType: SyntaxElementType, @PropertyKey(resourceBundle = "messages.JavaScriptParserBundle") missingRBraceMessageKey: String): Boolean {
    val marker = builder.mark()
    val lBraceType = builder.tokenType
    builder.advanceLexer()

    while (builder.tokenType !== rBraceType) {
      if (builder.eof() || builder.tokenType === lBraceType) {
        builder.error(JavaScriptSyntaxBundle.message(missingRBraceMessageKey))
        marker.done(TypeScriptElementTypes.OBJECT_TYPE)
        return false
      }

      this.parseTypeMember()
    }

    builder.advanceLexer()
    marker.done(TypeScriptElementTypes.OBJECT_TYPE)
    return true
  }

  protected open fun parseTypeMember(): Boolean {
    var typeMember = builder.mark()
    parser.parseModifiers(TYPE_MEMBER_MODIFIERS, true, AFTER_TYPE_MEMBER_MODIFIERS_PREDICATE)

    return parseTypeMember(typeMember)
  }

  /**
   * Order matters. Call and construct signatures come first, then `get`/`set` followed by a
   * property name, then plain names, then `[`. A `[` is an index signature only for `[name:`;
   * otherwise it is a computed name such as `[Symbol.iterator]`.
   */
  protected fun parseTypeMember(typeMember: SyntaxTreeBuilder.Marker): Boolean {
    var result = false
    val firstToken = builder.tokenType
    if (this.isFunctionHeaderStart(firstToken) || firstToken === JSTokenTypes.NEW_KEYWORD && this.isFunctionHeaderStart(builder.lookAhead(1))) {
      result = this.parseFunctionHeaderNoMarker(typeMember, JSElementTypes.CALL_SIGNATURE)
    }
    else if ((firstToken === JSTokenTypes.GET_KEYWORD || firstToken === JSTokenTypes.SET_KEYWORD) && JSKeywordSets.PROPERTY_NAMES.containsNullable(builder.lookAhead(1))) {
      val attributeList = builder.mark()
      builder.advanceLexer()
      attributeList.done(JSElementTypes.ATTRIBUTE_LIST)
      (parser as ES6Parser).expressionParser.advancePropertyName(builder.tokenType)
      result = this.parseInterfaceSimplePropertyOrFunction(typeMember)
    }
    else if (JSKeywordSets.PROPERTY_NAMES.containsNullable(firstToken)) {
      (parser as ES6Parser).expressionParser.advancePropertyName(firstToken)
      result = this.parseInterfaceSimplePropertyOrFunction(typeMember)
    }
    else if (firstToken === JSTokenTypes.LBRACKET) {
      if (this.isIndexSignatureProperty()) {
        result = this.parseIndexSignatureNoMarker(typeMember, false)
      }
      else {
        this.parseTypeMemberPropertyName()
        result = this.parseInterfaceSimplePropertyOrFunction(typeMember)
      }
    }
    else if (firstToken !== JSTokenTypes.COLON && firstToken !== JSTokenTypes.QUEST) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.type.member"))
      builder.advanceLexer()
      typeMember.drop()
      result = false
    }
    else {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.type.member"))
      this.parseInterfaceSimplePropertyOrFunction(typeMember)
      result = false
    }

    this.forceCheckForSemicolonOrComma()
    return result
  }

  protected open fun parseTypeMemberPropertyName() {
    (parser as ES6Parser).expressionParser.parsePropertyName()
  }

  protected fun isFunctionHeaderStart(token: SyntaxElementType?): Boolean {
    return token === JSTokenTypes.LPAR || token === JSTokenTypes.LT
  }

  /**
   * Members may be separated by `;`, by `,`, or by a line break. An error is reported only when
   * none of these is present.
   */
  protected fun forceCheckForSemicolonOrComma() {
    val checkForSemicolon = (parser as ES6Parser).statementParser.checkForSemicolon()
    if (!checkForSemicolon) {
      val checkForComma = this.checkForComma()
      if (!checkForComma && !builder.hasLineTerminatorBefore() && builder.tokenType !== JSTokenTypes.RBRACE
          && builder.tokenType !== JSTokenTypes.OR_RBRACE) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.newline.or.semicolon"))
      }
    }
  }

  private fun checkForComma(): Boolean {
    val tokenType = builder.tokenType
    if (tokenType === JSTokenTypes.COMMA) {
      builder.advanceLexer()
      return true
    }

    return false
  }

  /**
   * Always returns true. A `?` after the name marks the member optional, and a `(` or `<` then
   * makes it a method signature.
   */
  fun parseInterfaceSimplePropertyOrFunction(typeMember: SyntaxTreeBuilder.Marker): Boolean {
    if (builder.tokenType === JSTokenTypes.QUEST) {
      builder.advanceLexer()
    }

    if (this.isFunctionHeaderStart(builder.tokenType)) {
      this.parseFunctionHeaderNoMarker(typeMember, this.getFunctionSignatureElementType())
    }
    else {
      if (builder.tokenType === JSTokenTypes.COLON) {
        this.tryParseObjectMemberType()
      }
      typeMember.done(this.getPropertySignatureElementType())
      typeMember.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
    }
    return true
  }

  protected open fun getPropertySignatureElementType(): SyntaxElementType {
    return TypeScriptElementTypes.PROPERTY_SIGNATURE
  }

  protected open fun tryParseObjectMemberType(): Boolean {
    return tryParseType()
  }

  protected open fun getFunctionSignatureElementType(): SyntaxElementType {
    return JSElementTypes.FUNCTION_SIGNATURE
  }

  /**
   * Only `[name:` qualifies. `[K in T]` and `[Symbol.x]` do not.
   */
  open fun isIndexSignatureProperty(): Boolean {
    val firstToken = builder.tokenType
    if (firstToken !== JSTokenTypes.LBRACKET) {
      return false
    }
    else {
      val secondToken = builder.lookAhead(1)
      if (!this.isIdentifierToken(secondToken)) {
        return false
      }
      else {
        val thirdToken = builder.lookAhead(2)
        return thirdToken === JSTokenTypes.COLON
      }
    }
  }

  /**
   * Callers check for `(` or `<`, or for `new` followed by one of them, before calling this.
   */
  private fun parseFunctionHeaderNoMarker(marker: SyntaxTreeBuilder.Marker, elementType: SyntaxElementType): Boolean {
    if (builder.tokenType === JSTokenTypes.NEW_KEYWORD) {
      builder.advanceLexer()
    }

    require(this.isFunctionHeaderStart(builder.tokenType))
    var result = this.parseFunctionParameterList()
    result = result and (builder.tokenType !== JSTokenTypes.COLON || this.tryParseType())
    marker.done(elementType)
    marker.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
    return result
  }

  protected open fun parseFunctionParameterList(): Boolean {
    return !(parser as ES6Parser).functionParser.parseParameterList(false).hasErrors
  }

  open fun parseIndexSignatureNoMarker(marker: SyntaxTreeBuilder.Marker, checkSemicolon: Boolean): Boolean {
    return Companion.parseIndexSignatureNoMarker(marker, builder, parser as ES6Parser, checkSemicolon, requireVarName = true)
  }

  protected fun isStartOfType(): Boolean {
    return this.isStartOfType(builder.tokenType, 0)
  }

  /**
   * Pure lookahead. For `(` it looks one token further, so `((string))` and `()` both count as a
   * start of a type.
   */
  protected fun isStartOfType(type: SyntaxElementType?, startIndex: Int): Boolean {
    if (type == null) {
      return false
    }
    else if (!NON_REFERENCE_PRIMITIVE_TYPES.contains(type) && !JSKeywordSets.PRIMITIVE_TYPES.contains(type) && JSTokenTypes.IMPORT_KEYWORD != type && JSTokenTypes.THIS_KEYWORD != type && JSTokenTypes.TYPEOF_KEYWORD != type && JSTokenTypes.NEW_KEYWORD != type && JSTokenTypes.STRING_LITERAL != type && JSTokenTypes.NUMERIC_LITERAL != type && JSTokenTypes.TRUE_KEYWORD != type && JSTokenTypes.FALSE_KEYWORD != type && JSTokenTypes.LBRACE != type && JSTokenTypes.LBRACKET != type && JSTokenTypes.LT != type && JSTokenTypes.OR != type && JSTokenTypes.AND != type && JSTokenTypes.BACKQUOTE != type) {
      if (JSTokenTypes.MINUS == type && builder.lookAhead(startIndex + 1) === JSTokenTypes.NUMERIC_LITERAL) {
        return true
      }
      else if (type === JSTokenTypes.LPAR) {
        if (this.isFunctionTypeExpected(startIndex)) {
          return true
        }
        val lookAheadElement = builder.lookAhead(startIndex + 1)
        return if (lookAheadElement === JSTokenTypes.RPAR) true else this.isStartOfType(lookAheadElement, startIndex + 1)
      }
      else {
        return this.isIdentifierToken(type)
      }
    }
    else {
      return true
    }
  }

  /**
   * A trailing comma is accepted, as in `<T,>`. When a parameter fails, one token is skipped so
   * that the loop moves forward.
   */
  override fun tryParseTypeParameterList(): Boolean {
    var result = true
    if (builder.tokenType === JSTokenTypes.LT) {
      val typeParameterList = builder.mark()
      builder.advanceLexer()

      var first = true
      while (builder.tokenType !== JSTokenTypes.GT && !builder.eof()) {
        if (!first && !checkMatches(builder, JSTokenTypes.COMMA, "javascript.parser.message.expected.comma")) {
          typeParameterList.drop()
          return false
        }

        if (!first && builder.tokenType === JSTokenTypes.GT) {
          break
        }

        val typeParameterParsed = this.parseTypeParameter()
        result = result and typeParameterParsed
        if (!typeParameterParsed) {
          builder.advanceLexer()
        }

        first = false
      }

      // Consumes the closing `>`. The loop exits only at `>` or at end of input.
      builder.advanceLexer()
      typeParameterList.done(TypeScriptElementTypes.TYPE_PARAMETER_LIST)
    }

    return result
  }

  /**
   * Passed to parseModifiers as the test for the token after the modifiers: an identifier must
   * come next. In `<const T>` a name follows the modifier; in a lone `<in>` no name follows.
   */
  private val AFTER_TYPE_PARAMETER_MODIFIERS_PREDICATE: (SyntaxTreeBuilder) -> Boolean = { b -> (isIdentifierToken(b.tokenType)) }

  open fun parseTypeParameter(): Boolean {
    if (!this.isIdentifierToken(builder.tokenType)
        && !JSTokenTypes.TYPE_PARAMETER_MODIFIERS.containsNullable(builder.tokenType)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.identifier"))
      return false
    }
    else {
      val typeParameter = builder.mark()

      if (JSTokenTypes.TYPE_PARAMETER_MODIFIERS.containsNullable(builder.tokenType)) {
        parser.parseModifiers(TYPE_PARAMETER_MODIFIERS_STRUCTURE, true, AFTER_TYPE_PARAMETER_MODIFIERS_PREDICATE)
      }

      // Consumes the type parameter name without checking it. Whatever token is current after the
      // modifiers becomes the name.
      builder.advanceLexer()
      if (builder.tokenType === JSTokenTypes.EXTENDS_KEYWORD) {
        builder.advanceLexer()
        val constraint = builder.mark()
        this.parseType()
        constraint.done(TypeScriptElementTypes.TYPE_PARAMETER_CONSTRAINT)
      }

      if (builder.tokenType === JSTokenTypes.EQ) {
        builder.advanceLexer()
        val defaultType = builder.mark()
        this.parseType()
        defaultType.done(TypeScriptElementTypes.TYPE_PARAMETER_DEFAULT)
      }

      typeParameter.done(TypeScriptElementTypes.TYPE_PARAMETER)
      return true
    }
  }

  /**
   * Speculative: it consumes tokens only when the argument list parses and an acceptable token
   * follows. Otherwise the builder is rolled back, and the result is false.
   */
  fun parseOptionalTypeArgumentListInExpression(): Boolean {
    if (builder.tokenType === JSTokenTypes.LT) {
      val marker = builder.mark()
      if (this.tryParseTypeArgumentList(true, false, true)) {
        val tokenType = builder.tokenType
        if (this.isAcceptableTokenTypeAfterTypeArguments(tokenType)) {
          marker.drop()
          return true
        }
      }

      marker.rollbackTo()
    }

    return false
  }

  /**
   * Decides whether `f<T>` is an instantiation expression or the start of a comparison. `a < b >
   * c` is followed by an identifier, so the result is false and the caller rolls back to
   * relational parsing. `f<T>(x)`, end of input, or a line break (except before `<`, `>`, `+`,
   * `-`) is accepted.
   */
  protected fun isAcceptableTokenTypeAfterTypeArguments(tokenType: SyntaxElementType?): Boolean {
    if (tokenType == null || tokenType === JSTokenTypes.LPAR || tokenType === JSTokenTypes.STRING_TEMPLATE_PART) {
      return true
    }

    // these would continue a relational or additive expression instead
    if (tokenType === JSTokenTypes.LT || tokenType === JSTokenTypes.GT || tokenType === JSTokenTypes.PLUS || tokenType === JSTokenTypes.MINUS) {
      return false
    }

    if (builder.hasLineTerminatorBefore()) {
      return true
    }

    // binary operators may follow an instantiation expression
    if (tokenType === JSTokenTypes.QUEST_QUEST || tokenType === JSTokenTypes.OROR || tokenType === JSTokenTypes.ANDAND
        || tokenType === JSTokenTypes.OR || tokenType === JSTokenTypes.XOR || tokenType === JSTokenTypes.AND
        || tokenType === JSTokenTypes.EQEQ || tokenType === JSTokenTypes.NE || tokenType === JSTokenTypes.EQEQEQ
        || tokenType === JSTokenTypes.NEQEQ || tokenType === JSTokenTypes.LE || tokenType === JSTokenTypes.GE
        || tokenType === JSTokenTypes.INSTANCEOF_KEYWORD || tokenType === JSTokenTypes.IN_KEYWORD
        || tokenType === JSTokenTypes.AS_KEYWORD || tokenType === JSTokenTypes.SATISFIES_KEYWORD
        || tokenType === JSTokenTypes.LTLT || tokenType === JSTokenTypes.GTGT || tokenType === JSTokenTypes.GTGTGT
        || tokenType === JSTokenTypes.MULT || tokenType === JSTokenTypes.DIV || tokenType === JSTokenTypes.PERC
        || tokenType === JSTokenTypes.MULTMULT) {
      return true
    }

    // tokens starting a new expression
    if (tokenType === JSTokenTypes.SUPER_KEYWORD || tokenType === JSTokenTypes.NULL_KEYWORD
        || tokenType === JSTokenTypes.TRUE_KEYWORD || tokenType === JSTokenTypes.FALSE_KEYWORD
        || tokenType === JSTokenTypes.NUMERIC_LITERAL || tokenType === JSTokenTypes.STRING_LITERAL
        || tokenType === JSTokenTypes.STRING_LITERAL_PART || tokenType === JSTokenTypes.LBRACKET
        || tokenType === JSTokenTypes.LBRACE || tokenType === JSTokenTypes.FUNCTION_KEYWORD
        || tokenType === JSTokenTypes.CLASS_KEYWORD || tokenType === JSTokenTypes.NEW_KEYWORD
        || tokenType === JSTokenTypes.DIVEQ || tokenType === JSTokenTypes.IDENTIFIER
        || tokenType === JSTokenTypes.IMPORT_KEYWORD && (builder.lookAhead(1) === JSTokenTypes.LPAR
                                                         || builder.lookAhead(1) === JSTokenTypes.LT
                                                         || builder.lookAhead(1) === JSTokenTypes.DOT)) {
      return false
    }

    // unary operators start a new expression as well
    return tokenType !== JSTokenTypes.TILDE && tokenType !== JSTokenTypes.EXCL
           && tokenType !== JSTokenTypes.DELETE_KEYWORD && tokenType !== JSTokenTypes.TYPEOF_KEYWORD
           && tokenType !== JSTokenTypes.VOID_KEYWORD && tokenType !== JSTokenTypes.PLUSPLUS
           && tokenType !== JSTokenTypes.MINUSMINUS && tokenType !== JSTokenTypes.AWAIT_KEYWORD
           && tokenType !== JSTokenTypes.YIELD_KEYWORD && tokenType !== JSTokenTypes.PRIVATE_IDENTIFIER
  }

  /**
   * With `revert`, any failure rolls the list back and returns false. Without it, errors are
   * reported and the list node is kept. The `<` must be on the same line unless `allowNewLine` is
   * set.
   */
  override fun tryParseTypeArgumentList(revert: Boolean, allowNewLine: Boolean, isExpression: Boolean): Boolean {
    var result = true
    if (builder.tokenType === JSTokenTypes.LT && (allowNewLine || !builder.hasLineTerminatorBefore())) {
      val typeArgumentList = builder.mark()
      builder.advanceLexer()

      var first = true
      while (builder.tokenType !== JSTokenTypes.GT && !builder.eof()) {
        if (!first) {
          if (!checkMatches(builder, JSTokenTypes.COMMA, "javascript.parser.message.expected.comma")) {
            if (revert) {
              typeArgumentList.rollbackTo()
            }
            else {
              typeArgumentList.drop()
            }

            return false
          }

          if (builder.tokenType === JSTokenTypes.GT) {
            if (!this.allowTypeArgumentsTrailingComma()) {
              builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.type"))
            }
            break
          }
        }

        // A leading or doubled comma is reported but not consumed here. The next iteration
        // consumes it through the comma check, so the loop always moves forward.
        if (builder.tokenType === JSTokenTypes.COMMA) {
          if (first) {
            first = false
          }

          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.type"))
        }
        else {
          result = result and this.parseTypeInGenericArgument()
          if (!result && revert) {
            typeArgumentList.rollbackTo()
            return false
          }

          first = false
        }
      }

      if (isExpression) {
        // In an expression the closing token goes through collapseGtAndGetPriority before the
        // check for `>`.
        ES6ExpressionParser.collapseGtAndGetPriority(true, builder)
      }

      if (builder.tokenType !== JSTokenTypes.GT) {
        if (revert) {
          typeArgumentList.rollbackTo()
          return false
        }

        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.gt"))
      }
      else {
        builder.advanceLexer()
      }

      typeArgumentList.done(TypeScriptElementTypes.TYPE_ARGUMENT_LIST)
    }

    return result
  }

  protected open fun allowTypeArgumentsTrailingComma(): Boolean {
    return false
  }

  /**
   * `Name = Type` inside type arguments becomes a named generic argument node.
   */
  fun parseTypeInGenericArgument(): Boolean {
    var outer: SyntaxTreeBuilder.Marker? = null
    if (this.isIdentifierToken(builder.tokenType) && builder.lookAhead(1) === JSTokenTypes.EQ) {
      outer = builder.mark()
      builder.advanceLexer()
      builder.advanceLexer()
    }

    val result = this.parseType()
    outer?.done(TypeScriptElementTypes.NAMED_GENERIC_ARGUMENT_TYPE)

    return result
  }

  override fun parseTypeAliasType(): Boolean {
    if (builder.tokenType !== JSTokenTypes.EQ) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.equal"))
      return false
    }
    else {
      builder.advanceLexer()
      return this.parseType()
    }
  }

  protected open fun getSingleTypeElementType(): SyntaxElementType {
    return TypeScriptElementTypes.SINGLE_TYPE
  }


  override fun getTypeNameExpectedMessage(): String {
    return JavaScriptSyntaxBundle.message("javascript.parser.message.expected.typename")
  }
}
