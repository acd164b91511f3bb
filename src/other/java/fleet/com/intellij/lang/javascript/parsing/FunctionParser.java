/*
 * Holds only a deprecated class with a three-value Context enum and no other members.
 */
package fleet.com.intellij.lang.javascript.parsing;

@Deprecated
public final class FunctionParser {

  public enum Context { EXPRESSION, SOURCE_ELEMENT, PROPERTY }
}
