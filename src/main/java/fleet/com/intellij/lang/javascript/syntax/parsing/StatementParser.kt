/*
 * Builds JavaScript statement, declaration, class, import and export nodes on the shared tree
 * builder. Each parse method opens a marker, consumes tokens and closes the marker with an element
 * type. parseStatement picks a method by the first token; nested bodies come back through
 * parseStatement, while expressions, types and functions go to the parser's expressionParser,
 * typeParser and functionParser. Open hooks let dialect subclasses change class element types,
 * decorators, type-only imports and exports, and extra source elements. Errors are recorded on the
 * builder rather than thrown, and several paths consume a token after an error so that loops over
 * statements keep moving forward.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.Logger
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.logger.noopLogger
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder.Marker
import com.intellij.platform.syntax.parser.WhitespacesBinders.defaultRightBinder
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle.message
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6Parser
import fleet.com.intellij.lang.javascript.syntax.lexing.JSLexerUtil

open class StatementParser<T : JavaScriptParser>(parser: T) : JavaScriptParserBase<T>(parser) {
  /**
   * When non-null, parseVarStatementNoMarker reports an error for every variable statement it
   * parses; only the null check is read in this class.
   */
  internal var withinInterface: String? = null

  /**
   * Null outside any parseBlockBodyDeeply call and true inside one, which restores the previous
   * value on exit; parseStatement uses it to decide whether a `}` it could not parse may be
   * skipped.
   */
  internal var isBlockBodyContext: Boolean? = null

  /**
   * Chooses the statement form from the current token without consuming it, then delegates. Nested
   * statement bodies call back in here. At end of input it only records an error and consumes
   * nothing.
   */
  open fun parseStatement() {
    // Kept so the error path at the end can tell whether any token was consumed for this
    // statement.
    val startOffset = builder.currentOffset
    val firstToken = builder.tokenType
    if (firstToken == null) {
      builder.error(message("javascript.parser.message.expected.statement"))
      return
    }
    if (firstToken === JSTokenTypes.LBRACE) {
      parseBlock()
    }
    else if (firstToken === JSTokenTypes.SEMICOLON) {
      parseEmptyStatement()
    }
    else if (firstToken === JSTokenTypes.IF_KEYWORD) {
      parseIfStatement()
    }
    else if (firstToken === JSTokenTypes.DO_KEYWORD || firstToken === JSTokenTypes.WHILE_KEYWORD ||
             firstToken === JSTokenTypes.FOR_KEYWORD) {
      parseIterationStatement()
    }
    else if (firstToken === JSTokenTypes.CONTINUE_KEYWORD) {
      parseContinueStatement()
    }
    else if (firstToken === JSTokenTypes.BREAK_KEYWORD) {
      parseBreakStatement()
    }
    else if (firstToken === JSTokenTypes.RETURN_KEYWORD) {
      parseReturnStatement()
    }
    else if (firstToken === JSTokenTypes.WITH_KEYWORD) {
      parseWithStatement()
    }
    else if (firstToken === JSTokenTypes.YIELD_KEYWORD) {
      // handled in assignment expression
      parseExpressionStatement()
    }
    else if (firstToken === JSTokenTypes.SWITCH_KEYWORD) {
      parseSwitchStatement()
    }
    else if (firstToken === JSTokenTypes.THROW_KEYWORD) {
      parseThrowStatement()
    }
    else if (firstToken === JSTokenTypes.TRY_KEYWORD) {
      parseTryStatement()
    }
    else if (firstToken === JSTokenTypes.DEBUGGER_KEYWORD) {
      // `debugger` has no operands: the keyword is consumed, then a semicolon or a line break must
      // follow.
      val stmt = builder.mark()
      builder.advanceLexer()

      forceCheckForSemicolon()

      stmt.done(JSElementTypes.DEBUGGER_STATEMENT)
    }
    else {
      val functionParser = parser.functionParser
      // These tokens may begin an attribute or modifier list that precedes a declaration, so the
      // attributes are parsed speculatively under a marker that can be rolled back.
      if (JSTokenTypes.IDENTIFIER === firstToken ||
          isPossibleStartStatementModifier(firstToken) ||
          (JSTokenTypes.LBRACKET === firstToken && isECMAL4) ||
          (JSTokenTypes.AT === firstToken && functionParser.hasSupportDecorators())) {
        val marker = builder.mark()
        val methodEmptiness = parser.functionParser.methodEmptiness
        // When attribute parsing returns false, the else branch rolls the marker back and the same
        // tokens are parsed again by the checks below.
        if (functionParser.parseAttributesList()) {
          try {
            // Attributes ran up to end of input, so no declaration node is built.
            if (builder.eof()) {
              marker.drop()
              return
            }
            val tokenType = builder.tokenType
            if (tokenType === JSTokenTypes.FUNCTION_KEYWORD) {
              // The function takes over the marker, so the attributes already parsed end up inside
              // the function element. The same holds for each NoMarker call below.
              functionParser.parseFunctionNoMarker(FunctionParser.Context.SOURCE_ELEMENT, marker)
              return
            }
            if (isExportDefault()) {
              parseES6ExportDefaultAssignmentNoMarker(marker)
              return
            }

            if (JSTokenTypes.VAR_MODIFIERS_WITHOUT_USING.containsNullable(tokenType)) {
              parseVarStatementNoMarker(false, marker)
              return
            }
            // A subclass hook that returns true once it has consumed and closed the marker; the
            // base version always returns false.
            if (parseDialectSpecificSourceElements(marker)) return

            if (tokenType === JSTokenTypes.CLASS_KEYWORD || tokenType === JSTokenTypes.INTERFACE_KEYWORD) {
              parseClassOrInterfaceNoMarker(marker)
              return
            }
            if (tokenType === JSTokenTypes.DECORATOR_KEYWORD && builder.lookAhead(1) === JSTokenTypes.AT) {
              parseES6DecoratorDeclaration(marker)
              return
            }

            // None of the declaration forms matched, so the attributes are not kept as a method's
            // modifiers while the statement is parsed again below.
            parser.functionParser.methodEmptiness = null

            // A statement that began with a plain identifier is rolled back, so that identifier
            // can still be read as a label or an expression start further down.
            if (firstToken === JSTokenTypes.IDENTIFIER) {
              marker.rollbackTo()
            }
            else if (JSTokenTypes.COLON_COLON === builder.tokenType) {
              marker.rollbackTo()
              if (parseExpressionStatement()) {
                return
              }
            }
            else {
              // The attributes stay consumed, but no declaration follows them, so the marker is
              // dropped and the error is recorded.
              builder.error(message("javascript.parser.message.expected.declaration"))
              marker.drop()
            }
          }
          finally {
            parser.functionParser.methodEmptiness = methodEmptiness
          }
        }
        else {
          marker.rollbackTo()
        }
      }
      else {
        // Declarations without leading attributes still get an empty attribute list from
        // startAttributeListOwner, so both paths give the same tree shape.
        if (firstToken === JSTokenTypes.CLASS_KEYWORD || firstToken === JSTokenTypes.INTERFACE_KEYWORD) {
          val marker = startAttributeListOwner()
          parseClassOrInterfaceNoMarker(marker)
          return
        }
        if (firstToken === JSTokenTypes.DECORATOR_KEYWORD && builder.lookAhead(1) === JSTokenTypes.AT) {
          val marker = startAttributeListOwner()
          parseES6DecoratorDeclaration(marker)
          return
        }
        // Covers var, let and const as well as `using x` and `await using x` declarations, which
        // isUsingDeclaration detects by lookahead.
        if (JSTokenTypes.VAR_MODIFIERS_WITHOUT_USING.contains(firstToken) || isUsingDeclaration(false)) {
          val marker = startAttributeListOwner()
          parseVarStatementNoMarker(false, marker)
          return
        }
        if (firstToken === JSTokenTypes.FUNCTION_KEYWORD && isECMAL4) {
          val marker = startAttributeListOwner()
          functionParser.parseFunctionNoMarker(FunctionParser.Context.SOURCE_ELEMENT, marker)
          return
        }
      }

      if (functionParser.isFunctionDeclarationStart()) {
        functionParser.parseFunctionDeclaration()
        return
      }

      // Label check: the identifier is consumed tentatively. Only a following colon commits, e.g.
      // `outer: for (;;) {}` gives LABELED_STATEMENT around the for statement; otherwise the
      // marker is rolled back.
      if (isIdentifierToken(firstToken)) {
        val labeledStatement = builder.mark()
        builder.advanceLexer()

        if (builder.tokenType === JSTokenTypes.COLON) {
          builder.advanceLexer()

          parseStatement()
          labeledStatement.done(JSElementTypes.LABELED_STATEMENT)
          return
        }
        labeledStatement.rollbackTo()
      }

      // A `function` keyword that reached this point is not a function declaration start, so it is
      // reported directly and not read as an expression.
      if (firstToken !== JSTokenTypes.FUNCTION_KEYWORD) {
        if (parseExpressionStatement()) {
          return
        }
      }

      builder.error(message("javascript.parser.message.expected.statement"))


      // If no token was consumed since startOffset, one token is skipped so that loops calling
      // parseStatement keep making progress. A `}` is left in place only inside
      // parseBlockBodyDeeply, whose loop consumes braces itself.
      if (builder.currentOffset == startOffset && (builder.tokenType !== JSTokenTypes.RBRACE || isBlockBodyContext == null)) {
        // do advance otherwise it can lead to infinite loop
        builder.advanceLexer()
      }
    }
  }

  /**
   * Hook: the base version accepts any token in JSTokenTypes.MODIFIERS as a possible start of an
   * attribute list.
   */
  protected open fun isPossibleStartStatementModifier(token: SyntaxElementType?): Boolean {
    return JSTokenTypes.MODIFIERS.containsNullable(token)
  }

  /**
   * Pure lookahead: true for `export default`, and no token is consumed.
   */
  fun isExportDefault(): Boolean {
    return builder.tokenType === JSTokenTypes.EXPORT_KEYWORD && builder.lookAhead(1) === JSTokenTypes.DEFAULT_KEYWORD
  }

  protected open fun parseDialectSpecificSourceElements(marker: Marker): Boolean {
    return false
  }



  /**
   * Expects the current token to be `class`. For dialects other than JS/TS, a `class` not followed
   * by an identifier is reported as a bad statement and skipped. After that come the name (which
   * may be omitted when mayOmitName is set), type parameters, the extends and implements lists,
   * and the member body. isExpression selects the class expression element type over the class
   * element type.
   */
  fun parseClassNoMarker(block: Marker, mayOmitName: Boolean, isExpression: Boolean) {
    if (!isJSorTS() && !isIdentifierToken(builder.lookAhead(1))) {
      block.drop()
      builder.error(message("javascript.parser.message.expected.statement"))
      builder.advanceLexer()
      return
    }
    builder.advanceLexer()
    val classStartToken = builder.tokenType
    // With a required name missing, parsing goes on only if the next token lets the class continue
    // (by default `extends` or `{`). Otherwise the class node is closed at once after the error.
    if (isPossibleClassName(classStartToken, mayOmitName)) {
      parser.builder.advanceLexer()
    }
    else if (!mayOmitName) {
      builder.error(message("javascript.parser.message.expected.name"))
      if (!canProceedClassParsing(classStartToken)) {
        block.done(if (isExpression) getClassExpressionElementType() else getClassElementType())
        return
      }
    }

    parser.typeParser.tryParseTypeParameterList()

    parseReferencesList()

    if (builder.tokenType === JSTokenTypes.LBRACE) {
      builder.advanceLexer()
      // Members are parsed until `}`. Reaching end of input records a missing-brace error and
      // leaves the loop.
      while (builder.tokenType !== JSTokenTypes.RBRACE) {
        if (builder.eof()) {
          builder.error(message("javascript.parser.message.missing.rbrace"))
          break
        }
        parseClassMember()
      }
      builder.advanceLexer()
    }
    else {
      builder.error(message("javascript.parser.message.expected.lbrace"))
    }

    block.done(if (isExpression) getClassExpressionElementType() else getClassElementType())
    // The binders are set on the finished marker so a doc comment just before the class is placed
    // inside the class element.
    block.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, defaultRightBinder())
  }

  /**
   * Hook deciding whether a class with a missing name still has its heritage and body parsed. The
   * base version accepts only `extends` or `{`.
   */
  open fun canProceedClassParsing(elementType: SyntaxElementType?): Boolean {
    return JSTokenTypes.EXTENDS_KEYWORD === elementType || JSTokenTypes.LBRACE === elementType
  }

  protected open fun isPossibleClassName(firstElement: SyntaxElementType?, mayOmitName: Boolean): Boolean {
    return isIdentifierToken(firstElement)
  }

  /**
   * Parses an optional extends list, then an optional implements list, in that fixed order. The
   * extends element type comes from a hook.
   */
  protected open fun parseReferencesList() {
    if (builder.tokenType === JSTokenTypes.EXTENDS_KEYWORD) {
      parseReferenceList(getClassExtendListElementType())
    }
    if (builder.tokenType === JSTokenTypes.IMPLEMENTS_KEYWORD) {
      parseReferenceList(JSElementTypes.IMPLEMENTS_LIST)
    }
  }

  protected open fun getClassElementType(): SyntaxElementType {
    return JSElementTypes.CLASS
  }

  protected open fun getClassExpressionElementType(): SyntaxElementType {
    return JSElementTypes.CLASS_EXPRESSION
  }

  protected open fun getClassExtendListElementType(): SyntaxElementType {
    return JSElementTypes.ES6_EXTENDS_LIST
  }

  /**
   * The base version hands each member to the statement parser of a new ES6Parser built on the
   * same builder, so member nodes land in the tree being built here.
   */
  protected open fun parseClassMember() {
    val statementParser: StatementParser<*> = ES6Parser(builder).statementParser
    (statementParser as StatementParser<*>).parseClassMember()
  }

  /**
   * Opens the outer marker, then at once closes an empty attribute-list element at the same
   * position, so the declaration's first child is an empty modifier list. The caller must close or
   * drop the returned marker.
   */
  protected open fun startAttributeListOwner(): Marker {
    val marker = builder.mark()
    val modifierListMarker = builder.mark()
    modifierListMarker.done(parser.functionParser.attributeListElementType)
    return marker
  }

  /**
   * Returns false and leaves no node when no expression could be parsed. On success a semicolon or
   * line break is required, as for other simple statements.
   */
  fun parseExpressionStatement(): Boolean {
    val exprStatement = builder.mark()
    if (parser.expressionParser.parseExpressionOptional()) {
      forceCheckForSemicolon()
      exprStatement.done(JSElementTypes.EXPRESSION_STATEMENT)


      // Unlike declarations, which use INCLUDE_DOC_COMMENT_AT_LEFT, expression statements use the
      // no-extra-linebreak variant of the doc comment binder.
      exprStatement.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT_NO_EXTRA_LINEBREAK, defaultRightBinder())


      return true
    }
    else {
      exprStatement.drop()
      return false
    }
  }

  /**
   * Callers reach this only at `class` or `interface`; the require throws IllegalArgumentException
   * for any other token.
   */
  protected open fun parseClassOrInterfaceNoMarker(clazz: Marker) {
    if (builder.tokenType === JSTokenTypes.CLASS_KEYWORD) {
      parseClassNoMarker(clazz, false, false)
    }
    else {
      require(builder.tokenType === JSTokenTypes.INTERFACE_KEYWORD)
      parseInterfaceNoMarker(clazz)
    }
  }

  /**
   * The base grammar has no decorator declarations, so the marker is dropped, an error is recorded
   * and one token is skipped to keep moving.
   */
  protected open fun parseES6DecoratorDeclaration(decoratorMark: Marker) {
    decoratorMark.drop()
    builder.error(message("javascript.parser.message.expected.statement"))
    builder.advanceLexer()
  }

  /**
   * In the base grammar an interface is not a declaration: the tokens are tried as an expression
   * statement, and if that fails one token is skipped after the error.
   */
  protected open fun parseInterfaceNoMarker(clazz: Marker) {
    clazz.drop()
    if (!parseExpressionStatement()) {
      builder.error(message("javascript.parser.message.expected.statement"))
      builder.advanceLexer()
    }
  }

  /**
   * Consumes the keyword (`extends` or `implements`), then comma-separated qualified type names.
   * For example, `implements A, B.C` gives one list with two EXTENDS_LIST_MEMBER children. Parsing
   * stops at the first non-identifier after a comma or at the first member that fails.
   */
  fun parseReferenceList(doneToken: SyntaxElementType) {
    val referenceList = builder.mark()
    builder.advanceLexer()
    if (parseReferenceListMember()) {
      while (true) {
        if (builder.tokenType !== JSTokenTypes.COMMA) break
        builder.advanceLexer()
        if (!isIdentifierToken(builder.tokenType)) {
          builder.error(message("javascript.parser.message.expected.type.name"))
          break
        }
        if (!parseReferenceListMember()) break
      }
    }
    else {
      builder.error(message("javascript.parser.message.expected.type.name"))
    }
    referenceList.done(doneToken)
  }

  /**
   * Wraps one qualified type name in EXTENDS_LIST_MEMBER, or drops the marker when typeParser
   * parsed no name.
   */
  protected open fun parseReferenceListMember(): Boolean {
    val startRefMember = builder.mark()
    val result = parser.typeParser.parseQualifiedTypeName()
    if (result) startRefMember.done(JSElementTypes.EXTENDS_LIST_MEMBER)
    else startRefMember.drop()
    return result
  }

  /**
   * try statement: an optional parenthesized resource, the protected block, any number of catch
   * clauses and an optional finally block. A bare `try {}` with neither catch nor finally still
   * closes as TRY_STATEMENT with no error here.
   */
  private fun parseTryStatement() {
    val statement = builder.mark()
    builder.advanceLexer() // try
    val tokenType = builder.tokenType
    // A parenthesis after try starts a resource list.
    val parseResources = tokenType === JSTokenTypes.LPAR
    if (parseResources) {
      builder.advanceLexer() //lpar

      val type = builder.tokenType
      if (type === JSTokenTypes.CONST_KEYWORD || type === JSTokenTypes.LET_KEYWORD) {
        // Parsed in for-initializer mode, so the declaration does not require a trailing semicolon
        // before the `)`.
        parseVarStatementNoMarker(true, builder.mark())
      }
      else {
        parser.expressionParser.parseExpression()
      }

      val elementType = builder.tokenType
      if (elementType !== JSTokenTypes.RPAR) {
        builder.error(message("javascript.parser.message.expected.rparen"))
      }
      else {
        builder.advanceLexer() // rpar
      }
    }
    parseBlock()
    // catches
    while (builder.tokenType === JSTokenTypes.CATCH_KEYWORD) {
      parseCatchBlock()
    }
    if (builder.tokenType === JSTokenTypes.FINALLY_KEYWORD) {
      builder.advanceLexer()
      parseBlock()
    }
    statement.done(JSElementTypes.TRY_STATEMENT)
  }

  /**
   * Consumes `catch`. The parameter list is optional, so `catch {}` is valid, and the parameter
   * may be a destructuring pattern or an identifier.
   */
  private fun parseCatchBlock() {
    val block = builder.mark()
    builder.advanceLexer()

    if (builder.tokenType === JSTokenTypes.LPAR) {
      builder.advanceLexer()

      val identifierType = builder.tokenType
      val parameterElementType = parser.functionParser.parameterType
      if (parser.functionParser.willParseDestructuringAssignment()) {
        parser.expressionParser.parseDestructuringElement(parameterElementType, false, false)
      }
      else if (isIdentifierToken(identifierType)) {
        val param = builder.mark()

        builder.advanceLexer()

        // The conditional form `catch (e if e instanceof Error)` is accepted only when no type
        // annotation was parsed. It expects the same token type as the parameter, then
        // `instanceof`, then an identifier.
        if (!parser.typeParser.tryParseType() && builder.tokenType === JSTokenTypes.IF_KEYWORD) {
          builder.advanceLexer()
          checkMatches(builder, identifierType!!, "javascript.parser.message.expected.identifier")
          checkMatches(builder, JSTokenTypes.INSTANCEOF_KEYWORD, "javascript.parser.message.expected.instanceof")
          checkMatches(builder, JSTokenTypes.IDENTIFIER, "javascript.parser.message.expected.identifier")
        }

        param.done(parameterElementType)
      }
      else {
        builder.error(message("javascript.parser.message.expected.parameter.name"))
      }

      checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    }
    parseBlock()
    block.done(JSElementTypes.CATCH_BLOCK)
  }

  /**
   * The thrown expression must start on the same line. A line break right after `throw` is
   * reported and no expression is parsed. The semicolon is optional and its absence is not
   * reported.
   */
  private fun parseThrowStatement() {
    val statement = builder.mark()
    builder.advanceLexer()

    if (!hasLineTerminatorBefore(builder)) {
      parser.expressionParser.parseExpression()
      checkForSemicolon()
    }
    else {
      builder.error(message("javascript.parser.message.expected.expression"))
    }
    statement.done(JSElementTypes.THROW_STATEMENT)
  }

  /**
   * A missing `(` before `{` skips the condition. The closing `}` is consumed only if the opening
   * `{` was matched. End of input inside the body records an error and closes the switch early.
   */
  private fun parseSwitchStatement() {
    val statement = builder.mark()
    builder.advanceLexer() // switch

    if (checkLParBeforeBlock()) {
      parser.expressionParser.parseExpression()
      checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    }
    val hadLBrace = checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")

    while (builder.tokenType !== JSTokenTypes.RBRACE) {
      if (builder.eof()) {
        builder.error(message("javascript.parser.message.unexpected.end.of.file"))
        statement.done(JSElementTypes.SWITCH_STATEMENT)
        return
      }
      parseCaseOrDefaultClause()
    }

    if (hadLBrace) {
      builder.advanceLexer() //rbrace
    }
    statement.done(JSElementTypes.SWITCH_STATEMENT)
  }

  /**
   * True if `(` matched, or if the current token is not `{`. It is false only for a missing paren
   * directly before a block, e.g. `switch {`, which tells callers to skip the condition and go
   * straight to the body.
   */
  private fun checkLParBeforeBlock(): Boolean {
    return checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen") || builder.tokenType !== JSTokenTypes.LBRACE
  }

  /**
   * Even a token that is neither `case` nor `default` is consumed as the clause keyword after the
   * error, so the switch loop always moves forward. Statements are collected until the next
   * `case`, `default`, `}` or end of input.
   */
  private fun parseCaseOrDefaultClause() {
    val firstToken = builder.tokenType
    val clause = builder.mark()
    if (firstToken !== JSTokenTypes.CASE_KEYWORD && firstToken !== JSTokenTypes.DEFAULT_KEYWORD) {
      builder.error(message("javascript.parser.message.expected.case.or.default"))
    }
    builder.advanceLexer() // case or default

    if (firstToken === JSTokenTypes.CASE_KEYWORD) {
      parser.expressionParser.parseExpression()
    }
    checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon")

    // Parse statements
    while (true) {
      val token = builder.tokenType
      if (token == null ||
          token === JSTokenTypes.CASE_KEYWORD ||
          token === JSTokenTypes.DEFAULT_KEYWORD ||
          token === JSTokenTypes.RBRACE) {
        break
      }
      parseStatement()
    }
    clause.done(JSElementTypes.CASE_CLAUSE)
  }

  /**
   * with statement: parenthesized object expression followed by a single body statement, which may
   * itself be a block.
   */
  private fun parseWithStatement() {
    val statement = builder.mark()
    builder.advanceLexer() // with

    checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen")
    parser.expressionParser.parseExpression()
    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")

    parseStatement()

    statement.done(JSElementTypes.WITH_STATEMENT)
  }

  /**
   * The return value must start on the same line, so `return` followed by a line break and then
   * `x` gives a return with no value, and `x` is parsed as the next statement.
   */
  private fun parseReturnStatement() {
    val statement = builder.mark()
    builder.advanceLexer()

    val hasNewLine = hasLineTerminatorBefore(builder)
    if (!hasNewLine) parser.expressionParser.parseExpressionOptional()
    forceCheckForSemicolon()
    statement.done(JSElementTypes.RETURN_STATEMENT)
  }

  private fun parseBreakStatement() {
    parseBreakAndContinue(JSElementTypes.BREAK_STATEMENT)
  }

  private fun parseContinueStatement() {
    parseBreakAndContinue(JSElementTypes.CONTINUE_STATEMENT)
  }

  /**
   * The optional label is taken only from the same line as the keyword, e.g. `break outer;`. A
   * label on the next line is left to be parsed as its own statement.
   */
  private fun parseBreakAndContinue(elementType: SyntaxElementType) {
    val statement = builder.mark()
    builder.advanceLexer() // break or continue
    if (!hasLineTerminatorBefore(builder)) {
      // optional label
      if (isIdentifierToken(builder.tokenType)) {
        builder.advanceLexer()
      }
    }
    forceCheckForSemicolon()
    statement.done(elementType)
  }

  /**
   * Reached only for do, while or for. LOG is a no-op logger, so the fallback message is
   * discarded.
   */
  private fun parseIterationStatement() {
    val tokenType = builder.tokenType
    if (tokenType === JSTokenTypes.DO_KEYWORD) {
      parseDoWhileStatement()
    }
    else if (tokenType === JSTokenTypes.WHILE_KEYWORD) {
      parseWhileStatement()
    }
    else if (tokenType === JSTokenTypes.FOR_KEYWORD) {
      parseForStatement()
    }
    else {
      LOG.error("Unknown iteration statement")
    }
  }

  /**
   * FOR_IN_STATEMENT covers both `for...in` and `for...of`, because the header reports both as
   * true.
   */
  private fun parseForStatement() {
    val statement = builder.mark()
    val forin = parseForLoopHeader()
    parseStatement()
    statement.done(if (forin) JSElementTypes.FOR_IN_STATEMENT else JSElementTypes.FOR_STATEMENT)
  }

  /**
   * Consumes `for` and returns true when the header turned out to be the in/of form.
   */
  open fun parseForLoopHeader(): Boolean {
    builder.advanceLexer() // for
    return parseForLoopHeaderCondition()
  }

  /**
   * Returns false at once, without parsing any header, when the paren is missing and a block
   * follows.
   */
  protected fun parseForLoopHeaderCondition(): Boolean {
    if (!checkLParBeforeBlock()) {
      return false
    }

    // Parse expression or var declaration
    var empty: Boolean
    val firstToken = builder.tokenType
    val isUsingDeclaration = isUsingDeclaration(true)
    // Declarations here get an empty attribute list and are parsed in for-initializer mode. No
    // semicolon is required, and the initializer is parsed with allowIn false, so a following `in`
    // starts the for-in part.
    if (JSTokenTypes.VAR_MODIFIERS_WITHOUT_USING.containsNullable(firstToken) || isUsingDeclaration) {
      parseVarStatementNoMarker(true, startAttributeListOwner())
      empty = false
    }
    else {
      // empty is true when no initializer expression was parsed. It matters only for the in/of
      // branch, where a left-hand side is required.
      empty = !parser.expressionParser.parseExpressionOptional(false)
    }

    // Parse loop condition
    var forInOrOf = false
    // Classic three-part header. For `for (;;)` all three parts are empty and both semicolons are
    // consumed without errors. A missing second semicolon is reported, and the update part is
    // still tried.
    if (builder.tokenType === JSTokenTypes.SEMICOLON) {
      builder.advanceLexer()
      // Parse for (;cond;)
      parser.expressionParser.parseExpressionOptional()
      // Parse for (init;cond;incr)
      if (builder.tokenType === JSTokenTypes.SEMICOLON) {
        builder.advanceLexer()
      }
      else {
        builder.error(message("javascript.parser.message.expected.semicolon"))
      }
      parser.expressionParser.parseExpressionOptional()
    }
    else if (builder.tokenType === JSTokenTypes.IN_KEYWORD || builder.tokenType === JSTokenTypes.OF_KEYWORD) {
      forInOrOf = true
      if (empty) {
        // Left hand side expression is missing
        builder.error(message("javascript.parser.message.expected.forloop.left.hand.side.expression.or.variable.declaration"))
      }
      if (isUsingDeclaration && builder.tokenType === JSTokenTypes.IN_KEYWORD) {
        builder.error(message("javascript.parser.message.expected.forloop.using.not.allowed.in.for-in"))
      }
      builder.advanceLexer()
      parser.expressionParser.parseExpression()
    }
    else {
      builder.error(message("javascript.parser.message.expected.forloop.in.or.semicolon"))
    }
    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")

    return forInOrOf
  }

  private fun parseWhileStatement() {
    val statement = builder.mark()

    builder.advanceLexer() // while

    if (checkLParBeforeBlock()) {
      parser.expressionParser.parseExpression()
      checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    }

    parseStatement()

    statement.done(JSElementTypes.WHILE_STATEMENT)
  }

  private fun parseDoWhileStatement() {
    val statement = builder.mark()

    builder.advanceLexer() // do

    parseStatement()

    checkMatches(builder, JSTokenTypes.WHILE_KEYWORD, "javascript.parser.message.expected.while.keyword")
    checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen")
    parser.expressionParser.parseExpression()
    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    checkForSemicolon()

    statement.done(JSElementTypes.DOWHILE_STATEMENT)
  }

  /**
   * An else-if chain is walked in a loop instead of by recursion. Each `if` in the chain opens a
   * marker, the earlier ones are kept in ifMarkers, and the last one is closed first. The kept
   * markers are then closed in reverse order so that each one encloses the later ones. For `if (a)
   * {} else if (b) {} else c`, ifMarkers holds the first marker and ifStatement the second, which
   * becomes nested inside the first.
   */
  private fun parseIfStatement() {
    var ifMarkers: MutableList<Marker?>? = null
    var ifStatement: Marker
    while (true) {
      ifStatement = builder.mark()

      parseIfStatementHeader()

      parseStatement()
      if (builder.tokenType !== JSTokenTypes.ELSE_KEYWORD) {
        break
      }
      builder.advanceLexer()
      // Else if branch
      if (builder.tokenType !== JSTokenTypes.IF_KEYWORD) {
        parseStatement()
        break
      }

      // to avoid too deep tree
      if (ifMarkers == null) ifMarkers = ArrayList()
      // Once maxTreeDepth markers are kept, further ones are dropped, so their tokens sit directly
      // in the outer IF_STATEMENT and the tree stays shallow.
      if (ifMarkers.size < parser.maxTreeDepth) ifMarkers.add(ifStatement)
      else ifStatement.drop()
    }
    ifStatement.done(JSElementTypes.IF_STATEMENT)
    if (ifMarkers != null) {
      for (i in ifMarkers.indices.reversed()) {
        ifMarkers[i]!!.done(JSElementTypes.IF_STATEMENT)
      }
    }
  }

  /**
   * Consumes `if` and, unless checkLParBeforeBlock returned false, the parenthesized condition.
   * Any `||` or `==` tokens left after the condition are skipped with no error before the `)` is
   * expected.
   */
  fun parseIfStatementHeader() {
    builder.advanceLexer() //if

    if (!checkLParBeforeBlock()) {
      return
    }

    // Parse condition
    parser.expressionParser.parseExpression()

    while (builder.tokenType === JSTokenTypes.OROR || builder.tokenType === JSTokenTypes.EQEQ) {
      builder.advanceLexer()
    }
    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
  }

  protected fun parseEmptyStatement() {
    val statement = builder.mark()
    builder.advanceLexer()
    statement.done(JSElementTypes.EMPTY_STATEMENT)
  }

  /**
   * The caller supplies the marker, possibly one already holding an attribute list, and this
   * method closes it as VAR_STATEMENT. For `await using`, both keywords are consumed before the
   * declarator list.
   */
  protected fun parseVarStatementNoMarker(inForInitializationContext: Boolean, variable: Marker) {
    val isAwait = JSTokenTypes.AWAIT_KEYWORD === builder.tokenType

    if (withinInterface != null) {
      builder.error(message("interface.should.have.no.variable.declarations"))
    }

    builder.advanceLexer() // var, const, let, using or await keyword

    if (isAwait && builder.tokenType === JSTokenTypes.USING_KEYWORD) {
      builder.advanceLexer() // using keyword
    }

    parseVarList(inForInitializationContext)
    // In a for header the `;` or `in`/`of` belongs to the loop, so the semicolon is checked only
    // for standalone statements.
    if (!inForInitializationContext) {
      forceCheckForSemicolon()
    }
    variable.done(JSElementTypes.VAR_STATEMENT)

    variable.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, defaultRightBinder())
  }

  /**
   * Parses comma-separated declarators. The loop repeats only when a comma is the current token,
   * so the comma check on later passes always finds one.
   */
  protected fun parseVarList(inForInitializationContext: Boolean) {
    var first = true
    while (true) {
      if (first) {
        first = false
      }
      else {
        checkMatches(builder, JSTokenTypes.COMMA, "javascript.parser.message.expected.comma")
      }
      // The third argument is allowIn. It is false in a for initializer so that `in` ends the
      // initializer instead of acting as an operator.
      parseVarDeclaration(getVariableElementType(), true, !inForInitializationContext)
      if (builder.tokenType !== JSTokenTypes.COMMA) {
        break
      }
    }
  }

  /**
   * Consumes a `;` if present and reports whether it did, without recording any error.
   */
  fun checkForSemicolon(): Boolean {
    val tokenType = builder.tokenType

    if (tokenType === JSTokenTypes.SEMICOLON) {
      builder.advanceLexer()
      return true
    }
    return false
  }

  /**
   * Semicolon rule for statements: a missing `;` is accepted only when a line terminator precedes
   * the current token. For example, `a = 1 b = 2` on one line gets an error before `b`.
   */
  fun forceCheckForSemicolon() {
    val b = checkForSemicolon()
    if (!b && !hasLineTerminatorBefore(builder)) {
      builder.error(message("javascript.parser.message.expected.newline.or.semicolon"))
    }
  }

  /**
   * A destructuring pattern is handed wholly to the expression parser. Otherwise it parses a name,
   * an optional type annotation (when allowTypeDeclaration is set) and an optional `=`
   * initializer, and closes the marker as varType.
   */
  fun parseVarDeclaration(varType: SyntaxElementType, allowTypeDeclaration: Boolean, allowIn: Boolean) {
    if (parser.functionParser.willParseDestructuringAssignment()) {
      parser.expressionParser.parseDestructuringElement(varType, true, false)
      return
    }
    val variable = builder.mark()
    // On a bad name, parseVarName has already dropped the marker and skipped the token, so nothing
    // is closed here.
    if (!parseVarName(variable)) {
      return
    }

    if (allowTypeDeclaration) {
      parser.typeParser.tryParseType()
    }

    if (builder.tokenType === JSTokenTypes.EQ) {
      parseVariableInitializer(allowIn)
    }
    variable.done(varType)

    variable.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, defaultRightBinder())
  }

  /**
   * Hook for the element type of each declarator. The base version returns
   * JSElementTypes.VARIABLE.
   */
  open fun getVariableElementType(): SyntaxElementType {
    return JSElementTypes.VARIABLE
  }

  /**
   * On a non-identifier it reports the error, consumes the offending token to keep moving, and
   * drops the caller's marker. It returns false so the caller stops.
   */
  protected open fun parseVarName(variable: Marker): Boolean {
    if (!isIdentifierToken(builder.tokenType)) {
      builder.error(message("javascript.parser.message.expected.variable.name"))
      builder.advanceLexer()
      variable.drop()
      return false
    }

    builder.advanceLexer()
    return true
  }

  /**
   * Consumes `=` and parses one assignment expression, so `let x = ;` is reported as a missing
   * expression.
   */
  protected fun parseVariableInitializer(allowIn: Boolean) {
    builder.advanceLexer() //=

    if (!parser.expressionParser.parseAssignmentExpression(allowIn)) {
      builder.error(message("javascript.parser.message.expected.expression"))
    }
  }

  /**
   * Function bodies go through parseBlock, so the result is false when the `{` is missing or the
   * braces are not balanced.
   */
  open fun parseFunctionBody(): Boolean {
    return parseBlock()
  }

  /**
   * Consumes one identifier token. On failure it records an error and consumes nothing.
   */
  protected fun checkIdentifier(): Boolean {
    if (isIdentifierToken(builder.tokenType)) {
      builder.advanceLexer()
      return true
    }
    else {
      builder.error(message("javascript.parser.message.expected.identifier"))
      return false
    }
  }

  /**
   * Wider than checkIdentifier: it accepts any token in JSKeywordSets.IDENTIFIER_NAMES. On failure
   * it records an error without consuming.
   */
  protected fun checkIdentifierName(): Boolean {
    val type = builder.tokenType
    if (JSKeywordSets.IDENTIFIER_NAMES.containsNullable(type)) {
      builder.advanceLexer()
      return true
    }
    builder.error(message("javascript.parser.message.expected.name"))
    return false
  }

  /**
   * Parses `from "module"` as FROM_CLAUSE. A missing `from` is reported without building a node,
   * and a non-string after `from` leaves a FROM_CLAUSE with an error. Any message from
   * validateLiteralText is recorded after the literal has been consumed.
   */
  protected fun parseES6FromDeclaration() {
    if (builder.tokenType !== JSTokenTypes.FROM_KEYWORD) {
      builder.error(message("javascript.parser.message.expected.from"))
    }
    else {
      val marker = builder.mark()

      builder.advanceLexer()

      if (!JSTokenTypes.STRING_LITERALS.containsNullable(builder.tokenType)) {
        builder.error(message("javascript.parser.message.expected.string.literal"))
        marker.done(JSElementTypes.FROM_CLAUSE)
        return
      }

      val tokenText = builder.tokenText
      val literalError = ExpressionParser.validateLiteralText(tokenText!!)

      builder.advanceLexer()

      if (literalError != null) {
        builder.error(literalError)
      }

      marker.done(JSElementTypes.FROM_CLAUSE)
    }
  }

  /**
   * Import attributes such as `with { type: "json" }` or the `assert` form. Nothing is parsed when
   * a line break precedes the keyword or when it is neither keyword. A trailing comma is accepted,
   * because the loop condition then sees `}`.
   */
  private fun parseWithClause() {
    if (hasLineTerminatorBefore(builder)) return

    val firstToken = builder.tokenType
    if (firstToken !== JSTokenTypes.ASSERT_KEYWORD && firstToken !== JSTokenTypes.WITH_KEYWORD) return

    val withClause = builder.mark()
    builder.advanceLexer()

    if (!checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
      withClause.done(JSElementTypes.WITH_CLAUSE)
      return
    }

    while (builder.tokenType !== JSTokenTypes.RBRACE) {
      val withEntry = builder.mark()
      val assertionKey = builder.tokenType
      // A key may be a string literal or an identifier name. Any other token ends the entries with
      // an error, and the closing `}` is then still checked.
      if (assertionKey !== JSTokenTypes.STRING_LITERAL && !parser.isIdentifierName(assertionKey)) {
        builder.error(message("javascript.parser.message.expected.identifier.string.literal.or.rbrace"))
        withEntry.done(JSElementTypes.WITH_ENTRY)
        break
      }
      builder.advanceLexer()
      if (!checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon")) {
        withEntry.done(JSElementTypes.WITH_ENTRY)
        break
      }
      if (!checkMatches(builder, JSTokenTypes.STRING_LITERAL, "javascript.parser.message.expected.string.literal")) {
        withEntry.done(JSElementTypes.WITH_ENTRY)
        break
      }
      withEntry.done(JSElementTypes.WITH_ENTRY)
      if (builder.tokenType !== JSTokenTypes.COMMA) break
      builder.advanceLexer()
    }

    checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    withClause.done(JSElementTypes.WITH_CLAUSE)
  }

  /**
   * Opens the marker at the current `export` token; the overload below either closes it or drops
   * it.
   */
  protected open fun tryParseES6ExportStatement(): Boolean {
    return tryParseES6ExportStatement(builder.mark())
  }

  /**
   * Decides by lookahead alone. `export *`, `export {` and `export x from` or `export x,` go to
   * the declaration body, and `export default` goes to the default assignment. Otherwise the
   * marker is dropped and false is returned with nothing consumed. When shouldParseTypeExports
   * accepts the second token, the lookahead shifts by one and that token is consumed as well.
   */
  protected fun tryParseES6ExportStatement(marker: Marker): Boolean {
    var lookAhead = builder.lookAhead(1)
    val parseTypeExports = shouldParseTypeExports(lookAhead)
    if (parseTypeExports) {
      lookAhead = builder.lookAhead(2)
    }
    if (lookAhead === JSTokenTypes.MULT || lookAhead === JSTokenTypes.LBRACE
        || isExportDefaultBinding()) {
      builder.advanceLexer()
      if (parseTypeExports) {
        builder.advanceLexer()
      }
      parseES6ExportDeclarationBody(marker)
      return true
    }
    else if (lookAhead == JSTokenTypes.DEFAULT_KEYWORD) {
      parseES6ExportDefaultAssignmentNoMarker(marker)
      return true
    }
    marker.drop()
    return false
  }

  /**
   * True for `export name from ...`, `export name, ...` or the same with `default` in place of the
   * name, e.g. `export foo from "m"`.
   */
  protected open fun isExportDefaultBinding(): Boolean {
    val identifier = builder.lookAhead(1)
    if (!(isIdentifierToken(identifier) || identifier === JSTokenTypes.DEFAULT_KEYWORD)) {
      return false
    }
    val lookAhead = builder.lookAhead(2)
    return lookAhead === JSTokenTypes.FROM_KEYWORD || lookAhead === JSTokenTypes.COMMA
  }

  /**
   * Handles `import "m"` with no bindings, and the clause-plus-from form. needError records that
   * the clause parsed nothing. The semicolon check and IMPORT_DECLARATION close run on every path.
   */
  protected open fun parseES6ImportStatement() {
    val marker = builder.mark()
    builder.advanceLexer()
    var needError: Boolean
    if (JSTokenTypes.STRING_LITERALS.containsNullable(builder.tokenType)) {
      needError = false
      val tokenText = builder.tokenText
      val literalError = ExpressionParser.validateLiteralText(tokenText!!)
      builder.advanceLexer()
      if (literalError != null) builder.error(literalError)

      parseWithClause()
    }
    else {
      if (builder.tokenType === JSTokenTypes.FROM_KEYWORD
          && JSTokenTypes.STRING_LITERALS.containsNullable(builder.lookAhead(1))) {
        needError = false
        builder.error(message("javascript.parser.message.expected.import.value"))
      }
      else {
        needError = !parseES6ImportClause()
      }
      parseES6FromDeclaration()

      parseWithClause()
    }
    if (needError) {
      builder.error(message("javascript.parser.message.expected.identifier.string.literal.or.lbrace"))
    }
    forceCheckForSemicolon()
    marker.done(JSElementTypes.IMPORT_DECLARATION)
  }

  protected open fun shouldParseTypeExports(type: SyntaxElementType?): Boolean {
    return false
  }

  protected open fun shouldParseTypeImports(type: SyntaxElementType?): Boolean {
    return false
  }

  /**
   * Returns whether any binding was parsed. When shouldParseTypeImports accepts the first token,
   * it is consumed as a type modifier only if what follows can be an import. For `type from from
   * "m"` it is consumed, since `from` is then the binding, but for `type from "m"` it is kept as
   * the default binding itself.
   */
  protected fun parseES6ImportClause(): Boolean {
    if (shouldParseTypeImports(builder.tokenType)) {
      val secondToken = builder.lookAhead(1)
      val parseTypeImports =
        if (secondToken === JSTokenTypes.FROM_KEYWORD) builder.lookAhead(2) != JSTokenTypes.STRING_LITERAL
        else secondToken === JSTokenTypes.MULT || secondToken === JSTokenTypes.LBRACE || isIdentifierToken(secondToken)
      if (parseTypeImports) builder.advanceLexer()
    } else {
      // `defer * as ns` and `source x from "m"` are handled as complete clauses here after their
      // leading keyword is consumed.
      if (builder.tokenType === JSTokenTypes.DEFER_KEYWORD && builder.lookAhead(1) === JSTokenTypes.MULT) {
        builder.advanceLexer()
        parseES6NamespaceImport()
        return true
      }
      if (builder.tokenType === JSTokenTypes.SOURCE_KEYWORD && isIdentifierToken(builder.lookAhead(1)) && builder.lookAhead(2) === JSTokenTypes.FROM_KEYWORD && builder.lookAhead(3) === JSTokenTypes.STRING_LITERAL) {
        builder.advanceLexer()
        parseES6ImportedBinding()
        return true
      }
    }

    // Optional default binding, then a comma, then a named list or namespace import. For `import a
    // {b} from "m"` the missing comma is reported and the named list is still parsed.
    var parsedAnything = false
    var expectedComma = false
    if (isIdentifierToken(builder.tokenType)) {
      parsedAnything = true
      parseES6ImportedBinding()
      if (builder.tokenType === JSTokenTypes.COMMA) {
        builder.advanceLexer()
      }
      else {
        expectedComma = true
      }
    }
    if (builder.tokenType === JSTokenTypes.LBRACE || builder.tokenType === JSTokenTypes.MULT) {
      parsedAnything = true
      if (expectedComma) {
        builder.error(message("javascript.parser.message.expected.comma"))
      }
      if (builder.tokenType === JSTokenTypes.LBRACE) {
        val list = builder.mark()
        parseES6ImportOrExportNamedList(true)
        list.done(JSElementTypes.NAMED_IMPORTS)
      }
      else {
        parseES6NamespaceImport()
      }
    }
    return parsedAnything
  }

  /**
   * Wraps exactly the current token as IMPORTED_BINDING without checking its type; callers test it
   * first.
   */
  protected fun parseES6ImportedBinding() {
    val importedBinding = builder.mark()
    builder.advanceLexer()
    importedBinding.done(JSElementTypes.IMPORTED_BINDING)
  }

  /**
   * Consumes `*`, then requires `as` and an identifier; the binding node is closed even when
   * either is missing.
   */
  protected fun parseES6NamespaceImport() {
    val importedBinding = builder.mark()
    builder.advanceLexer()
    if (checkMatches(builder, JSTokenTypes.AS_KEYWORD, "javascript.parser.message.expected.as")) {
      checkIdentifier()
    }
    importedBinding.done(JSElementTypes.IMPORTED_BINDING)
  }

  /**
   * First a lenient pass that goes on after missing commas. If it meets a token that cannot be a
   * specifier, it is rolled back and parsed again in strict mode. The strict pass ends the list at
   * the first token that is neither `,` nor `}`, and records a single comma-or-brace error there,
   * so the rest is left to the from clause.
   */
  protected fun parseES6ImportOrExportNamedList(isImportClause: Boolean) {
    val marker = builder.mark()
    if (!tryParseES6ImportOrExportNamedList(isImportClause, false)) {
      marker.rollbackTo()
      tryParseES6ImportOrExportNamedList(isImportClause, true)
    }
    else {
      marker.drop()
    }
  }

  /**
   * Requires the current token to be `{`. Empty slots such as `{ a, , b }` are reported and
   * skipped, and `}` always ends the list with true.
   */
  private fun tryParseES6ImportOrExportNamedList(isImportClause: Boolean, stopOnFirstError: Boolean): Boolean {
    require(builder.tokenType === JSTokenTypes.LBRACE)
    builder.advanceLexer() // {
    while (true) {
      if (builder.tokenType === JSTokenTypes.RBRACE) {
        builder.advanceLexer() // }
        return true
      }
      if (builder.tokenType === JSTokenTypes.COMMA) {
        builder.error(message("javascript.parser.message.expected.import.specifier"))
        builder.advanceLexer() // ,
        continue
      }
      advanceIfAt()

      val specifierMark = builder.mark()
      if (!parseES6ImportOrExportSpecifier(isImportClause, specifierMark, stopOnFirstError)) {
        return false
      }

      val nextToken: SyntaxElementType? = builder.tokenType
      if (nextToken === JSTokenTypes.COMMA) {
        builder.advanceLexer() // ,
      }
      else if (nextToken !== JSTokenTypes.RBRACE) {
        // In strict mode a missing comma breaks out of the loop, and the list is treated as
        // finished, with the error recorded after it.
        if (stopOnFirstError) break
        builder.error(message("javascript.parser.message.expected.comma"))
      }
    }
    builder.error(message("javascript.parser.message.expected.comma.or.rbrace"))
    return true
  }

  /**
   * A specifier name may be any identifier name or a string literal. An alias is required for
   * keywords other than `default` and for string literals in imports, so `import { "a-b" as ab }`
   * needs `as`, while `export { "a-b" }` does not. In strict mode a missing required alias fails
   * before anything is consumed.
   */
  protected open fun parseES6ImportOrExportSpecifier(isImport: Boolean, marker: Marker, stopOnFirstError: Boolean): Boolean {
    val firstToken: SyntaxElementType? = builder.tokenType
    if (!JSKeywordSets.IDENTIFIER_NAMES.containsNullable(firstToken) && firstToken !== JSTokenTypes.STRING_LITERAL) {
      marker.drop()
      builder.error(message("javascript.parser.message.expected.name"))
      return false
    }
    val aliasRequired = !isIdentifierToken(firstToken)
                        && firstToken !== JSTokenTypes.DEFAULT_KEYWORD
                        && (firstToken !== JSTokenTypes.STRING_LITERAL || isImport)
    if (stopOnFirstError && aliasRequired && builder.lookAhead(1) !== JSTokenTypes.AS_KEYWORD) {
      marker.drop()
      builder.error(message("javascript.parser.message.expected.name"))
      return false
    }
    builder.advanceLexer()

    if (builder.tokenType === JSTokenTypes.AS_KEYWORD) {
      val alias = builder.mark()
      builder.advanceLexer()

      advanceIfAt()

      // Import aliases must be plain identifiers; export aliases may also be string literals or
      // any identifier name.
      if (isImport) {
        checkIdentifier()
      }
      else {
        if (builder.tokenType === JSTokenTypes.STRING_LITERAL) {
          builder.advanceLexer()
        }
        else {
          checkIdentifierName()
        }
      }
      alias.done(if (isImport) JSElementTypes.IMPORT_SPECIFIER_ALIAS else JSElementTypes.EXPORT_SPECIFIER_ALIAS)
    }
    else if (aliasRequired) {
      builder.error(message("javascript.parser.message.expected.as"))
    }

    marker.done(if (isImport) JSElementTypes.IMPORT_SPECIFIER else JSElementTypes.EXPORT_SPECIFIER)

    marker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, defaultRightBinder())

    return true
  }

  /**
   * Skips an `@` only when an identifier name follows it, so a lone `@` is left for the specifier
   * check to report.
   */
  private fun advanceIfAt() {
    if (builder.tokenType === JSTokenTypes.AT && JSKeywordSets.IDENTIFIER_NAMES.containsNullable(builder.lookAhead(1))) {
      builder.advanceLexer()
    }
  }

  /**
   * Parses what follows `export`: an optional default binding name, then `*`, `* as name` or a
   * braced list. A from clause is required after a default binding or `*`, and optional after a
   * braced list. In `export x from "m"`, nothing is required after `x` because no comma follows
   * it.
   */
  protected fun parseES6ExportDeclarationBody(exportDeclaration: Marker) {
    var isFromRequired = false
    var isNextElementRequired = true
    if (JSKeywordSets.IDENTIFIER_NAMES.containsNullable(builder.tokenType)) {
      val exportedDefaultBinding = builder.mark()
      builder.advanceLexer()
      exportedDefaultBinding.done(JSElementTypes.EXPORTED_DEFAULT_BINDING)
      isFromRequired = true
      if (builder.tokenType === JSTokenTypes.COMMA) {
        builder.advanceLexer()
      }
      else {
        isNextElementRequired = false
      }
    }
    if (builder.tokenType === JSTokenTypes.MULT) {
      isFromRequired = true
      // export * from ''
      // export * as foo from ''
      if (isNamespaceExport()) {
        // Consumes `*` and `as`, then the exported name.
        val namespaceExport = builder.mark()
        builder.advanceLexer()
        builder.advanceLexer()
        checkIdentifierName()
        namespaceExport.done(JSElementTypes.NAMESPACE_EXPORT)
      }
      else {
        builder.advanceLexer()
      }
    }
    else if (builder.tokenType === JSTokenTypes.LBRACE) {
      parseES6ImportOrExportNamedList(false)
    }
    else if (isNextElementRequired) {
      builder.error(message("javascript.parser.message.expected.mult.or.lbrace"))
    }
    if (isFromRequired || builder.tokenType === JSTokenTypes.FROM_KEYWORD) {
      parseES6FromDeclaration()
      parseWithClause()
    }
    forceCheckForSemicolon()
    exportDeclaration.done(JSElementTypes.EXPORT_DECLARATION)
  }

  /**
   * Assumes the current token is `*`; only the next token is checked.
   */
  protected fun isNamespaceExport(): Boolean {
    return builder.lookAhead(1) === JSTokenTypes.AS_KEYWORD
  }

  /**
   * Expects the current tokens to be `export default`, as callers check with isExportDefault or
   * lookahead first. Both are consumed without checking.
   */
  private fun parseES6ExportDefaultAssignmentNoMarker(marker: Marker) {
    builder.advanceLexer() // export
    builder.advanceLexer() // default
    parseES6ExportDefaultAssignmentBody()
    forceCheckForSemicolon()
    marker.done(JSElementTypes.EXPORT_DEFAULT_ASSIGNMENT)

    marker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, defaultRightBinder())
  }

  /**
   * A default-exported class gets an empty attribute list, may omit its name and is closed as a
   * class expression. A function becomes a function expression, and anything else is one
   * assignment expression.
   */
  protected open fun parseES6ExportDefaultAssignmentBody() {
    if (builder.tokenType === JSTokenTypes.CLASS_KEYWORD) {
      val classMarker = builder.mark()
      val modifierList = builder.mark()
      modifierList.done(parser.functionParser.attributeListElementType)
      parseClassNoMarker(classMarker, true, true)
    }
    else if (builder.tokenType === JSTokenTypes.FUNCTION_KEYWORD) {
      parser.functionParser.parseFunctionExpression()
    }
    else {
      parser.expressionParser.parseAssignmentExpression(false)
    }
  }

  /**
   * Statements become direct children of whatever marker the caller has open, with no block node.
   * End of input returns after the error without consuming a closing brace.
   */
  protected fun parseBlockAndAttachStatementsDirectly() {
    if (builder.tokenType !== JSTokenTypes.LBRACE) {
      builder.error(message("javascript.parser.message.expected.lbrace"))
      return
    }

    builder.advanceLexer() // {
    while (builder.tokenType !== JSTokenTypes.RBRACE) {
      if (builder.eof()) {
        builder.error(message("javascript.parser.message.missing.rbrace"))
        return
      }
      parseStatement()
    }
    builder.advanceLexer() // }
  }

  /**
   * Does not parse the statements inside. It finds the matching `}` by raw lookahead, advances
   * over all those tokens in one step, and collapses the marker into a single element. The element
   * type comes from parser.blockStatements by the current async and generator flags. Returns false
   * if the braces were not balanced before the input ended.
   */
  open fun parseBlock(): Boolean {
    if (builder.tokenType !== JSTokenTypes.LBRACE) {
      builder.error(message("javascript.parser.message.expected.lbrace"))
      return false
    }

    val block: Marker = builder.mark()

    val (pos, completeBlocks) = findParserPosToParseBlockUntil()
    builder.rawAdvanceLexer(pos)

    if (!completeBlocks) {
      builder.error(message("javascript.parser.message.missing.rbrace"))
    }

    val blockElementType = parser.blockStatements.get(parser.isAsyncContext, parser.isGeneratorContext)


    block.collapse(blockElementType)
    return completeBlocks
  }


  /**
   * Parses the statements of a block body.
   * @param stopAfterFirstRBrace true to stop after the first closing brace, false to go on until the end of input
   */
  fun parseBlockBodyDeeply(stopAfterFirstRBrace: Boolean) {
    // With stopAfterFirstRBrace, any `}` consumed at a positive offset ends the loop. With
    // Int.MAX_VALUE it never does, so stray closing braces are consumed and parsing goes on to end
    // of input. Nested braces are consumed inside parseStatement and never reach this loop.
    val stopAfterOffset = if (stopAfterFirstRBrace) 0 else Int.MAX_VALUE

    if (builder.tokenType !== JSTokenTypes.LBRACE) {
      builder.error(message("javascript.parser.message.expected.lbrace"))
    }

    // Consumed even when it is not `{`, after the error above, so the body is still parsed.
    builder.advanceLexer() // {
    val prevIsBlockBodyContext = isBlockBodyContext
    // The previous value is restored after the loop so nested calls leave the outer context
    // intact.
    isBlockBodyContext = true
    var rBraceFound = false

    while (!builder.eof()) {
      if (builder.tokenType !== JSTokenTypes.RBRACE) {
        parseStatement()
        continue
      }

      builder.advanceLexer() // }
      rBraceFound = true
      if (builder.currentOffset > stopAfterOffset) break
    }

    isBlockBodyContext = prevIsBlockBodyContext
    if (!rBraceFound) {
      builder.error(message("javascript.parser.message.missing.rbrace"))
    }
  }

  /**
   * pos counts the raw tokens the iterator has handed out, so once
   * JSLexerUtil.advanceBlockStatement stops, it is the raw-token distance to advance. The Boolean
   * is that function's report of whether the block closed before the tokens ran out.
   */
  private fun findParserPosToParseBlockUntil(): Pair<Int, Boolean> {
    if (builder.tokenType !== JSTokenTypes.LBRACE) {
      // Not at `{`: advance by zero tokens and report the block as complete.
      return 0 to true
    }

    var pos = 0
    val lookupIt = sequence<SyntaxElementType?> {
      var t = builder.rawLookup(pos)
      while (t != null) {
        pos++
        yield(t)
        t = builder.rawLookup(pos)
      }
    }.iterator()

    val completeBlocks = JSLexerUtil.advanceBlockStatement(lookupIt)
    return pos to completeBlocks
  }

  companion object {
    @JvmField
    val LOG: Logger = noopLogger()

    /**
     * Excludes `of` so that `for (using of items)` reads `using` as the loop variable of a for-of,
     * not as a declaration of a binding named `of`.
     */
    private val USING_DECLARATION_BINDING_ID_TOKENS_FOR_LOOP: SyntaxElementTypeSet = JSKeywordSets.ES6_IDENTIFIER_TOKENS_SET.minus(JSTokenTypes.OF_KEYWORD)

    /**
     * VAR_MODIFIERS plus the function, class, async, type and opaque keywords. It is protected so
     * subclasses can read it.
     */
    @JvmField
    protected val EXPORTABLE_ELEMENTS_KEYWORDS: SyntaxElementTypeSet =
      JSTokenTypes.VAR_MODIFIERS.plus(
        syntaxElementTypeSetOf(
          JSTokenTypes.FUNCTION_KEYWORD,
          JSTokenTypes.CLASS_KEYWORD,
          JSTokenTypes.ASYNC_KEYWORD,
          JSTokenTypes.TYPE_KEYWORD,
          JSTokenTypes.OPAQUE_KEYWORD
        )
      )
  }

  /**
   * Recognizes `using x` and `await using x` by lookahead only, consuming nothing.
   * hasLineTerminator rules out a line break between the tokens, and the binding must be in the
   * given identifier set. For example, `using` followed by a line break and then `x` is not a
   * declaration.
   */
  private fun isUsingDeclaration(forLoop: Boolean): Boolean {
    val bindingIdentifierToken =
      if (forLoop) USING_DECLARATION_BINDING_ID_TOKENS_FOR_LOOP
      else JSKeywordSets.ES6_IDENTIFIER_TOKENS_SET
    return (
             (builder.tokenType === JSTokenTypes.USING_KEYWORD
             && !hasLineTerminator(builder, 1)
             && bindingIdentifierToken.containsNullable(builder.lookAhead(1))
           ) ||
           (
             builder.tokenType === JSTokenTypes.AWAIT_KEYWORD
             && !hasLineTerminator(builder, 1)
             && builder.lookAhead(1) === JSTokenTypes.USING_KEYWORD
             && !hasLineTerminator(builder, 2)
             && bindingIdentifierToken.containsNullable(builder.lookAhead(2))
            ))
  }
}
