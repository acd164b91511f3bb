/*
 * Parses Flow type annotations by extending the TypeScript type parser with Flow-only forms: maybe
 * types (`?T`), the `*` type, exact objects (`{| |}`), `%checks` predicates, object spreads,
 * variance marks and arrow-style function types. Each override reads tokens from the shared
 * `builder` and opens, closes, drops or rolls back markers to shape the tree. The three nullable
 * flags are state read across calls: `isForcedType` and `isOpaqueType` change which errors are
 * reported. `isArrowFunctionReturnType` turns off reading `=>` as a function type, and
 * `parseDistinctTypeInner` saves and restores it around parenthesized types.
 */
package fleet.com.intellij.lang.javascript.syntax.flow

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6Parser
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSOneOfModifiersStructure
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSOrderedModifiersStructure
import fleet.com.intellij.lang.javascript.syntax.typescript.TypeScriptElementTypes
import fleet.com.intellij.lang.javascript.syntax.typescript.TypeScriptTypeParser

open class FlowInJSTypeParser<T : ES6Parser>(parser: T) : TypeScriptTypeParser<T>(parser) {
  /**
   * When true, `tryParseType` reports a missing colon but still goes on to parse the type.
   */
  internal var isForcedType: Boolean? = null
  /**
   * When true, a type alias without `=` ends quietly, so an opaque type may be declared with no
   * body.
   */
  internal var isOpaqueType: Boolean? = null

  /**
   * When true, a trailing `=>` is left for the enclosing arrow function instead of being read as a
   * function type.
   */
  protected var isArrowFunctionReturnType: Boolean? = null

  /**
   * Every union or intersection member may itself be a function type, because readonly is always
   * allowed here.
   */
  override fun parseUnionOrIntersectionComponent(functionTypeAllowed: Boolean): Boolean {
    return parseDistinctType(functionTypeAllowed, true)
  }

  /**
   * Handles `: T`, `: T %checks` and `: %checks`; with only a predicate the result stays true.
   */
  override fun tryParseFunctionReturnType(): Boolean {
    if (builder.tokenType == JSTokenTypes.COLON) {
      builder.advanceLexer()

      // a `%checks` type predicate may directly follow the colon instead of a type
      var result = true
      if (builder.tokenType !== JSTokenTypes.PERC) result =  parseType()
      tryParseTypePredicate()
      return result
    } else {
      return super.tryParseFunctionReturnType()
    }
  }

  /**
   * Reports a missing `=>` but still parses the return type, so `marker` is always closed as a
   * function type.
   */
  override fun parseFunctionReturnType(marker: SyntaxTreeBuilder.Marker, result: Boolean): Boolean {
    var result = result
    result = result and checkMatches(builder, JSTokenTypes.EQGT, "javascript.parser.message.expected.eqgt")
    // The return type may be another function type unless an arrow's return type is being parsed,
    // so `A => B => C` nests to the right.
    result = result and parseInUnionOrIntersectionType(true, true, isArrowFunctionReturnType !== true)
    marker.done(FlowJSElementTypes.FLOW_FUNCTION_TYPE)
    return result
  }

  override fun tryParseArrowFunctionReturnType(): Boolean {
    return true
  }

  /**
   * Only the context decides; whether this is the first union component does not matter in Flow.
   */
  override fun isFunctionTypeAllowed(isFirstComponent: Boolean, allowedByContext: Boolean): Boolean {
    return allowedByContext
  }

  /**
   * Parses one type, then wraps it as the parameter list of a function type while `=>` follows.
   * For example, `string => number` marks `string` as the parameter list and the whole text as
   * FLOW_FUNCTION_TYPE. On failure the whole attempt is rolled back and re-parsed with function
   * types off. Parsing still succeeds if a colon follows.
   */
  override fun parseDistinctType(functionTypeAllowed: Boolean, readonlyTypeAllowed: Boolean): Boolean {
    var functionTypeAllowed = functionTypeAllowed
    var functionTypeStartMarker = builder.mark()
    var result = parseDistinctTypeInner(functionTypeAllowed)

    // Only the local copy is changed; the inner parse above already ran with the caller's setting.
    if (isArrowFunctionReturnType == true) functionTypeAllowed = false

    while (functionTypeAllowed && builder.tokenType === JSTokenTypes.EQGT) {
      var newFunctionTypeStartMarker = functionTypeStartMarker.precede()
      // The type parsed so far becomes the parameter list, and the marker made just before it by
      // `precede` will hold the whole function type.
      functionTypeStartMarker.done((parser as ES6Parser).functionParser.parameterListElementType)
      functionTypeStartMarker = newFunctionTypeStartMarker

      newFunctionTypeStartMarker = functionTypeStartMarker.precede()
      result = result and parseFunctionReturnType(functionTypeStartMarker, result)
      functionTypeStartMarker = newFunctionTypeStartMarker
    }
    // After a failed parse, a following colon is still accepted without rollback, so the errors
    // already built stay in the tree.
    if (result || builder.tokenType === JSTokenTypes.COLON) {
      functionTypeStartMarker.drop()
      return result
    } else {
      // Rolling back to the outermost marker removes every function type built in the loop;
      // re-parsing with `false` then gives plain-type errors.
      functionTypeStartMarker.rollbackTo()
      parseDistinctTypeInner(false)
      return false
    }
  }

  /**
   * Handles the Flow-only leading tokens itself and hands every other case to the inherited
   * parser. `markerForArrayType` begins before the whole type so that `parseSuffixType` can wrap
   * it in an array type.
   */
  private fun parseDistinctTypeInner(functionTypeAllowed: Boolean): Boolean {
    val firstToken = builder.tokenType
    val markerForArrayType = builder.mark()
    // `?T[]` puts the maybe type inside the array suffix, because the suffix marker starts before
    // `?`.
    if (firstToken === JSTokenTypes.QUEST) {
      var marker = builder.mark()
      builder.advanceLexer()
      parseDistinctType(functionTypeAllowed, true)
      marker.done(FlowJSElementTypes.MAYBE_TYPE)

      return parseSuffixType(markerForArrayType)
    } else if (firstToken === JSTokenTypes.MULT) {
      // A bare `*` is a single token, closed with the plain single-type element type.
      var marker = builder.mark()
      builder.advanceLexer()

      marker.done(getSingleTypeElementType())

      return parseSuffixType(markerForArrayType)
    } else if (firstToken === JSTokenTypes.FUNCTION_KEYWORD) {
      return parserSingleType() and parseSuffixType(markerForArrayType)
    } else if (firstToken === JSTokenTypes.LBRACE_OR) {
      return parseObjectType(JSTokenTypes.OR_RBRACE, "javascript.parser.message.missing.or_rbrace") and parseSuffixType(markerForArrayType)
    } else if (firstToken === JSTokenTypes.LPAR) {
      // When a named function parameter is expected, `(x: T) => U` is left to the inherited
      // parser.
      val isNamedFunctionTypeParameter = functionTypeAllowed && isFunctionTypeExpected()
      val lookahead = builder.lookAhead(1)

      // `()`, `(&` and `(|` are also left to the inherited parser; this branch takes any other
      // opening parenthesis.
      if (!isNamedFunctionTypeParameter
          && lookahead !== JSTokenTypes.RPAR && lookahead !== JSTokenTypes.AND && lookahead !== JSTokenTypes.OR) {
        val marker = builder.mark() // starts before `(`

        builder.advanceLexer()

        val marker2 = builder.mark()

        // parenthesized type, parameter list of a function type, or union/intersection inside parentheses
        val alreadyProcessingArrow = isArrowFunctionReturnType
        // Clearing the flag lets `(A => B)` parse as a function type inside parentheses, even
        // within an arrow's return type.
        isArrowFunctionReturnType = null
        parseDistinctType(true, true)
        isArrowFunctionReturnType = alreadyProcessingArrow
        val tokenAfterType = builder.tokenType
        // A comma shows that the first type was an unnamed parameter, as in `(string, number) =>
        // void`.
        if (tokenAfterType === JSTokenTypes.COMMA) {
          marker2.done((parser as ES6Parser).functionParser.parameterType)
          parseFunctionParameters(false)
          checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
          marker.done((parser as ES6Parser).functionParser.parameterListElementType)
          parseFunctionReturnType(marker.precede(), true)
        } else if (tokenAfterType === JSTokenTypes.AND || tokenAfterType === JSTokenTypes.OR) {
          builder.advanceLexer()
          var isUnion = tokenAfterType === JSTokenTypes.OR

          parseInUnionOrIntersectionType(isUnion, false, functionTypeAllowed)
          marker2.done(TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE)
          marker.drop()

          if (builder.tokenType === JSTokenTypes.COMMA) {
            val precede = marker2.precede()
            precede.done((parser as ES6Parser).functionParser.parameterType)
            parseFunctionParameters(false)
          }
          checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
        } else if (tokenAfterType === JSTokenTypes.RPAR) {
          // `(T) => U` is a one-parameter function type, but not inside an arrow's return type,
          // where `=>` belongs to the arrow.
          if (builder.lookAhead(1) === JSTokenTypes.EQGT && functionTypeAllowed && alreadyProcessingArrow !== true) {
            builder.advanceLexer()
            marker2.drop()
            marker.done((parser as ES6Parser).functionParser.parameterListElementType)
            parseFunctionReturnType(marker.precede(), true)
          }
          else {
            // parenthesized type, e.g. `(T)` or `(T[])`
            builder.advanceLexer()
            marker2.drop()
            marker.drop()
          }
        }
        else {
          // Any other token after the inner type is an error; every marker is dropped, so nothing
          // is left open.
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.rparen"))
          marker2.drop()
          marker.drop()
          markerForArrayType.drop()
          return false
        }
        return parseSuffixType(markerForArrayType)
      }
    }

    // Not a Flow-only form, so the suffix marker is dropped and the inherited parser handles the
    // type and its own suffixes.
    markerForArrayType.drop()
    return super.parseDistinctType(functionTypeAllowed, true)
  }

  /**
   * Handles spreads and `get`/`set` accessors, then the `static` and variance modifiers, before
   * the shared member parsing.
   */
  override fun parseTypeMember(): Boolean {
    var marker = builder.mark()
    // `...` may stand alone before `}`, `,` or `;`, giving a spread with no type.
    if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) {
      builder.advanceLexer()

      val tokenType = builder.tokenType
      if (tokenType !== JSTokenTypes.RBRACE && tokenType !== JSTokenTypes.COMMA && tokenType !== JSTokenTypes.SEMICOLON) {
        parseType()
      }
      marker.done(FlowJSElementTypes.OBJECT_TYPE_SPREAD)
      forceCheckForSemicolonOrComma()
      return true
    }
    // `get` or `set` counts as an accessor only when a property name follows; `{ get: T }` is
    // still a plain property.
    if (JSTokenTypes.GET_SET.containsNullable(builder.tokenType) && JSKeywordSets.IDENTIFIER_NAMES.containsNullable(
        builder.lookAhead(1))) {
      val marker1 = builder.mark()
      builder.advanceLexer()
      marker1.done((parser as ES6Parser).functionParser.attributeListElementType)
    }
    // The modifiers must come in order, `static` before `+`/`-`, as `TYPE_MEMBER_MODIFIERS`
    // defines.
    parser.parseModifiers(TYPE_MEMBER_MODIFIERS, true, AFTER_TYPE_MEMBER_MODIFIERS_PREDICATE)
    return super.parseTypeMember(marker)
  }

  /**
   * Any `[` starts an index signature, so keyed members such as `[k: string]: T` take this path.
   */
  override fun isIndexSignatureProperty(): Boolean {
    return builder.tokenType === JSTokenTypes.LBRACKET
  }

  override fun parseIndexSignatureNoMarker(marker: SyntaxTreeBuilder.Marker, checkSemicolon: Boolean): Boolean {
    return TypeScriptTypeParser.Companion.parseIndexSignatureNoMarker(marker, builder, parser as ES6Parser, checkSemicolon, false)
  }

  override fun getFunctionSignatureElementType(): SyntaxElementType {
    return FlowJSElementTypes.FLOW_FUNCTION_SIGNATURE
  }

  override fun tryParseType(): Boolean {
    if (isForcedType === true && builder.tokenType !== JSTokenTypes.COLON) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.colon"))
    }

    return super.tryParseType()
  }

  /**
   * Reads `[+|-]Name [: Bound] [= Default]`; a default may follow a bound, but a bound may not
   * follow a default.
   */
  override fun parseTypeParameter(): Boolean {
    val typeParameter = builder.mark()
    // A variance sign is consumed even when no identifier follows and the marker is then dropped.
    if (builder.tokenType === JSTokenTypes.PLUS || builder.tokenType === JSTokenTypes.MINUS) {
      builder.advanceLexer()
    }
    if (!isIdentifierToken(builder.tokenType)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.identifier"))
      typeParameter.drop()
      return false
    }

    builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.EQ) {
      builder.advanceLexer()
      parseType()
    }
    else if (builder.tokenType === JSTokenTypes.COLON) {
      builder.advanceLexer()

      // A failed bound still closes TYPE_PARAMETER, so the name stays in the tree next to the
      // error.
      if (!parseType()) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.typename"))
        typeParameter.done(TypeScriptElementTypes.TYPE_PARAMETER)
        return false
      }
      if (builder.tokenType === JSTokenTypes.EQ) {
        builder.advanceLexer()
        parseType()
      }
    }
    typeParameter.done(TypeScriptElementTypes.TYPE_PARAMETER)

    return true
  }

  /**
   * When the type parameter list fails, this returns true without reading any parameters.
   */
  override fun parseFunctionParameterList(): Boolean {
    if (!tryParseTypeParameterList()) return true

    if (builder.tokenType === JSTokenTypes.LPAR) {
      val parameterList = builder.mark()
      builder.advanceLexer()
      val result = parseFunctionParameters(true)

      if (builder.tokenType === JSTokenTypes.RPAR) builder.advanceLexer()

      parameterList.done((parser as ES6Parser).functionParser.parameterListElementType)
      return result
    } else {
      // An empty parameter list node is still made, so the function node keeps the same shape even
      // without `(`.
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.lparen"))
      val parameterList = builder.mark()
      parameterList.done((parser as ES6Parser).functionParser.parameterListElementType)
      return true
    }
  }

  /**
   * Reads comma-separated parameters up to `)` without consuming it. `first` is false when one
   * parameter was already read, so the next token must be a comma. For example, `x?: number,
   * ...rest: T[]` gives two parameter nodes, and the label of each one is optional.
   */
  private fun parseFunctionParameters(first: Boolean): Boolean {
    var first = first
    var result = true

    while (builder.tokenType !== JSTokenTypes.RPAR) {
      if (first) {
        first = false
      }
      else if (builder.tokenType !== JSTokenTypes.COMMA) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.comma.or.rparen"))
        result = false
        break
      }
      else {
        builder.advanceLexer()
        // A trailing comma before `)` is accepted only when the function parser allows it.
        if (builder.tokenType === JSTokenTypes.RPAR && (parser as ES6Parser).functionParser.allowLastCommaInParameterAndArgumentList()) {
          break
        }
      }

      val parameter = builder.mark()
      if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) builder.advanceLexer()
      if (JSKeywordSets.IDENTIFIER_NAMES.containsNullable(builder.tokenType)) {
        // An identifier counts as a label only when `:` or `?:` follows; otherwise it is parsed as
        // a type name, so `(string) => void` works.
        if (builder.lookAhead(1) === JSTokenTypes.COLON || (builder.lookAhead(1) === JSTokenTypes.QUEST && builder.lookAhead(
            2) === JSTokenTypes.COLON)) {
          builder.advanceLexer()
          if (builder.tokenType === JSTokenTypes.QUEST) (parser as ES6Parser).functionParser.parseParameterOptionalMark()

          builder.advanceLexer()
        }
      }

      result = result and parseType()
      parameter.done((parser as ES6Parser).functionParser.parameterType)
    }

    return result
  }

  /**
   * Reads an optional `: Supertype`, then `= Type`; the supertype is marked as a type parameter
   * constraint.
   */
  override fun parseTypeAliasType(): Boolean {
    if (builder.tokenType === JSTokenTypes.COLON) {
      builder.advanceLexer()

      val typeConstraint = builder.mark()

      parseType()
      typeConstraint.done(TypeScriptElementTypes.TYPE_PARAMETER_CONSTRAINT)
    }

    // No `=` means there is no right-hand side. The call fails in either case, but for an opaque
    // type no error is reported.
    if (builder.tokenType !== JSTokenTypes.EQ) {
      if (isOpaqueType !== true) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.equal"))
      }
      return false
    }
    builder.advanceLexer()
    return parseType()
  }

  override fun getTypeNameExpectedMessage(): String {
    return JavaScriptSyntaxBundle.message("javascript.parser.message.expected.typename.or.*")
  }

  /**
   * Parses `%checks` or `%checks(expr)`; a wrong word after `%` is reported but still consumed, so
   * parsing goes on.
   */
  protected fun tryParseTypePredicate() {
    if (builder.tokenType !== JSTokenTypes.PERC) return
    val typePredicate = builder.mark()
    builder.advanceLexer()
    if (builder.tokenType !== JSTokenTypes.IDENTIFIER || builder.tokenText != "checks") {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.checks"))
    }
    builder.advanceLexer()

    if (builder.tokenType === JSTokenTypes.LPAR) {
      (parser as ES6Parser).expressionParser.parseParenthesizedExpression()
    }

    typePredicate.done(FlowJSElementTypes.TYPE_PREDICATE)
  }

  /**
   * `typeof (x)` is wrapped as a parenthesized expression around the inner expression; a missing
   * `)` is reported, but the node is still made.
   */
  override fun parseTypeOfInnerExpression(): Boolean {
    if (builder.tokenType === JSTokenTypes.LPAR) {
      val marker = builder.mark()
      builder.advanceLexer()

      if (!super.parseTypeOfInnerExpression()) {
        marker.drop()
        return false
      }

      if (builder.tokenType !== JSTokenTypes.RPAR) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.rparen"))
      }
      else {
        builder.advanceLexer()
      }

      marker.done(JSElementTypes.PARENTHESIZED_EXPRESSION)

      return true
    }
    else {
      return super.parseTypeOfInnerExpression()
    }
  }

  /**
   * Flow rules: a lone template literal is not allowed as a type, but a trailing comma in type
   * arguments is.
   */
  override fun allowSingleTemplateLiteralInType(): Boolean {
    return false
  }

  override fun allowTypeArgumentsTrailingComma(): Boolean {
    return true
  }

  companion object {
    /**
     * Ordered structure: `static` first, then at most one variance sign, `+` or `-`.
     */
    private val TYPE_MEMBER_MODIFIERS: JSModifiersStructure = JSOrderedModifiersStructure(
      *arrayOf<JSModifiersStructure>(
        JSModifiersStructureLeaf(JSTokenTypes.STATIC_KEYWORD),
        JSOneOfModifiersStructure(*arrayOf<SyntaxElementType>(JSTokenTypes.PLUS, JSTokenTypes.MINUS))
      )
    )
  }
}
