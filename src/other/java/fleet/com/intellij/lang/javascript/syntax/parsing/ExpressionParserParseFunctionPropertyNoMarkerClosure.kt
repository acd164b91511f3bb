/*
 * Wraps a reference to ExpressionParser.isFunctionPropertyStart, bound to a stored receiver, as a
 * one-argument function from builder to Boolean. invoke casts the receiver to ExpressionParser, so
 * a receiver of another type fails with a ClassCastException.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ExpressionParserParseFunctionPropertyNoMarkerClosure(
  receiver: Any,
) : FunctionReferenceImpl(
  1,
  receiver,
  ExpressionParser::class.java,
  "isFunctionPropertyStart",
  "isFunctionPropertyStart(Lcom/intellij/platform/syntax/parser/SyntaxTreeBuilder;)Z",
  0,
), Function1<SyntaxTreeBuilder, Boolean> {
  override fun invoke(builder: SyntaxTreeBuilder): Boolean {
    return (this.receiver as ExpressionParser).isFunctionPropertyStart(builder)
  }
}
