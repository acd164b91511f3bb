/*
 * Extends the JSX expression parser with Flow syntax. A `<` in unary position is first tried as a
 * generic arrow function, and a type argument list may follow a member expression. Before a binary
 * operator's priority is read, the shared ES6 routine that collapses `>` tokens gets the first
 * say. The parser also counts how deeply parenthesized expressions nest, and builds destructuring
 * array elements and function properties with their own element types.
 */
package fleet.com.intellij.lang.javascript.syntax.flow

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6ExpressionParser
import fleet.com.intellij.lang.javascript.syntax.jsx.JSXExpressionParser

class FlowJSExpressionParser(parser: FlowJSParser) : JSXExpressionParser<FlowJSParser>(parser) {

  /**
   * Raised on entry to parseParenthesizedExpression and lowered on exit, so it holds the current
   * nesting depth: zero outside parentheses and 2 inside the inner pair of `((a))`. Only this
   * class can change it.
   */
  var parenthesizedLevel: Int = 0
    private set

  override fun parseUnaryExpression(): Boolean {
    // The arrow-function attempt happens only when the current token is `<`. If it fails, parsing
    // continues with the inherited unary rules.
    if (builder.tokenType == JSTokenTypes.LT && parser.functionParser.parseArrowFunction()) {
      return true
    }
    return super.parseUnaryExpression()
  }

  override fun getCurrentBinarySignPriority(allowIn: Boolean, advance: Boolean): Int {
    val x: Int = ES6ExpressionParser.collapseGtAndGetPriority(advance, builder)
    // A positive priority from the collapse routine wins; zero or less falls back to the inherited
    // priority.
    if (x > 0) return x
    return super.getCurrentBinarySignPriority(allowIn, advance)
  }

  override fun isFunctionPropertyStart(builder: SyntaxTreeBuilder): Boolean {
    // A property name followed directly by `<`, as in `foo<T>() {}`, also starts a function
    // property.
    return (JSKeywordSets.PROPERTY_NAMES.containsNullable(builder.tokenType) && builder.lookAhead(1) == JSTokenTypes.LT)
           || super.isFunctionPropertyStart(builder)
  }

  override fun parseDestructuringArrayElement() {
    val arrayElement = builder.mark()

    if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) {
      // A `...` element gets a DESTRUCTURING_ARRAY_REST node. Any other element takes whatever
      // element type the destructuring parse returns.
      parseDestructuringRestElementNoMarker(true)
      arrayElement.done(JSElementTypes.DESTRUCTURING_ARRAY_REST)
    }
    else {
      arrayElement.done(parseDestructuringElementNoMarker(true, false))
    }
  }

  override fun parseDialectSpecificMemberExpressionPartNew(marker: SyntaxTreeBuilder.Marker,
                                                           isInExtendsOrImplementsList: Boolean): SyntaxTreeBuilder.Marker? {
    // When a type argument list is parsed here, the caller gets its own marker back unchanged.
    if (parser.typeParser.parseOptionalTypeArgumentListInExpression()) {
      return marker
    }
    return super.parseDialectSpecificMemberExpressionPartNew(marker, isInExtendsOrImplementsList)
  }

  override fun parseParenthesizedExpression() {
    try {
      // Because the decrement is in finally, the counter stays balanced even if the inherited
      // parse throws.
      parenthesizedLevel++
      super.parseParenthesizedExpression()
    }
    finally {
      parenthesizedLevel--
    }
  }

  protected override fun getFunctionPropertyElementType(): SyntaxElementType {
    return JSElementTypes.TYPESCRIPT_FUNCTION_PROPERTY
  }
}
