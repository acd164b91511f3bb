/*
 * Decides what follows a '<' that begins with an identifier. It tries a generics reading first and
 * falls back to an identifier '=' reading. Every rule takes the state b and a depth l, passes l +
 * 1 to each nested rule, and lets recursion_guard_ check that depth. Each rule opens a marker
 * section and closes it with its result. Only the two public rules name an element type, GENERICS
 * or TAG_OR_GENERICS. The two negated rules use the lookahead form of enter_section_ and
 * exit_section_, and they succeed when the inner rule fails.
 */
package fleet.com.intellij.lang.javascript.parsing;

import fleet.com.intellij.lang.PsiBuilder.Marker;
import fleet.com.intellij.lang.javascript.JSKeywordSets;
import fleet.com.intellij.lang.javascript.JSTokenTypes;
import fleet.com.intellij.lang.javascript.parsing.JSTagOrGenericUtil.State;
import fleet.com.intellij.psi.tree.IElementType;

import static fleet.com.intellij.lang.javascript.parsing.GrammarKitRecognizer.*;

public class JSTagOrGenericFlowParser {
  /**
   * Instance entry point; starts the depth at 0.
   */
  protected boolean parse_root_(IElementType t, State p) {
    return parse_root_(t, p, 0);
  }

  /**
   * Ignores t and parses after_lt one level deeper.
   */
  public static boolean parse_root_(IElementType t, State b, int l) {
    return after_lt(b, l + 1);
  }

  /* ********************************************************** */
  // generics | tag_or_generics
  static boolean after_lt(State b, int l) {
    if (!recursion_guard_(b, l, "after_lt")) return false;
    // Both alternatives start with an identifier, so any other token fails before a section is
    // opened.
    if (!nextTokenIs(b, JSKeywordSets.IDENTIFIER_NAMES)) return false;
    boolean r;
    r = generics(b, l + 1);
    // Order matters: for "<x=" generics finds no '>', ':' or ',' after x, so only then does
    // tag_or_generics match.
    if (!r) r = tag_or_generics(b, l + 1);
    return r;
  }

  /* ********************************************************** */
  // identifier generics_1
  public static boolean generics(State b, int l) {
    if (!recursion_guard_(b, l, "generics")) return false;
    if (!nextTokenIs(b, JSKeywordSets.IDENTIFIER_NAMES)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, JSKeywordSets.IDENTIFIER_NAMES);
    r = r && generics_1(b, l + 1);
    // The GENERICS element type goes with the section together with r, which is true only when the
    // identifier and one generics_1 branch both matched.
    exit_section_(b, m, JSTagOrGenericUtil.ElementType.GENERICS, r);
    return r;
  }

  // '>' '(' flow_parameter_list | ':' 'typeof' | ':' !xml_ns | ','
  private static boolean generics_1(State b, int l) {
    if (!recursion_guard_(b, l, "generics_1")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = generics_1_0(b, l + 1);
    // ':' 'typeof' is tried before the plain ':' branch, so "<T: typeof" is settled without the
    // xml_ns lookahead.
    if (!r) r = parseTokens(b, 0, JSTokenTypes.COLON, JSTokenTypes.TYPEOF_KEYWORD);
    if (!r) r = generics_1_2(b, l + 1);
    if (!r) r = consumeToken(b, JSTokenTypes.COMMA);
    exit_section_(b, m, null, r);
    return r;
  }

  // '>' '(' flow_parameter_list
  private static boolean generics_1_0(State b, int l) {
    if (!recursion_guard_(b, l, "generics_1_0")) return false;
    Marker m = enter_section_(b);
    boolean r;
    // '>' and '(' must both be present before the parameter list is tried.
    r = consumeTokens(b, 0, JSTokenTypes.GT, JSTokenTypes.LPAR);
    r = r && generics_1_0_2(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  private static boolean generics_1_0_2(State b, int l) {
    if (!recursion_guard_(b, l, "generics_1_0_2")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = JSTagOrGenericUtil.parseFlowParameterList(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // ':' !xml_ns
  private static boolean generics_1_2(State b, int l) {
    if (!recursion_guard_(b, l, "generics_1_2")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = consumeToken(b, JSTokenTypes.COLON);
    r = r && generics_1_2_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // !xml_ns
  private static boolean generics_1_2_1(State b, int l) {
    if (!recursion_guard_(b, l, "generics_1_2_1")) return false;
    Marker m = enter_section_(b, l, 16);
    // Example: in "<T: number>" xml_ns matches "number>", because '(' does not follow, so this
    // fails. In "<T: number>(x)" xml_ns fails, so this succeeds.
    boolean r = !xml_ns(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  /* ********************************************************** */
  // identifier '='
  public static boolean tag_or_generics(State b, int l) {
    if (!recursion_guard_(b, l, "tag_or_generics")) return false;
    if (!nextTokenIs(b, JSKeywordSets.IDENTIFIER_NAMES)) return false;
    Marker m = enter_section_(b);
    // Consumes the identifier and '=' as one sequence; the section closes as TAG_OR_GENERICS along
    // with r.
    boolean r = consumeTokens(b, 0, JSKeywordSets.IDENTIFIER_NAMES, JSTokenTypes.EQ);
    exit_section_(b, m, JSTagOrGenericUtil.ElementType.TAG_OR_GENERICS, r);
    return r;
  }

  /* ********************************************************** */
  // identifier ('.' identifier)* ('-' | identifier | '>' !('(' flow_parameter_list))
  static boolean xml_ns(State b, int l) {
    if (!recursion_guard_(b, l, "xml_ns")) return false;
    if (!nextTokenIs(b, JSKeywordSets.IDENTIFIER_NAMES)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, JSKeywordSets.IDENTIFIER_NAMES);
    // The name must be followed by optional dotted parts and then one closing branch, such as '-'
    // in "a-b" or another identifier in "svg:rect x".
    r = r && xml_ns_1(b, l + 1);
    r = r && xml_ns_2(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // ('.' identifier)*
  private static boolean xml_ns_1(State b, int l) {
    if (!recursion_guard_(b, l, "xml_ns_1")) return false;
    // Zero repetitions still count as a match.
    while (true) {
      int c = current_position_(b);
      if (!xml_ns_1_0(b, l + 1)) break;
      // c records the position before the pass; the guard checks whether that pass advanced and
      // can end the loop.
      if (!empty_element_parsed_guard_(b, "xml_ns_1", c)) break;

    }
    return true;
  }

  // '.' identifier
  private static boolean xml_ns_1_0(State b, int l) {
    if (!recursion_guard_(b, l, "xml_ns_1_0")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = consumeTokens(b, 0, JSTokenTypes.DOT, JSKeywordSets.IDENTIFIER_NAMES);
    exit_section_(b, m, null, r);
    return r;
  }

  // '-' | identifier | '>' !('(' flow_parameter_list)
  private static boolean xml_ns_2(State b, int l) {
    if (!recursion_guard_(b, l, "xml_ns_2")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = consumeToken(b, JSTokenTypes.MINUS);
    if (!r) r = consumeToken(b, JSKeywordSets.IDENTIFIER_NAMES);
    // Alternatives are tried in order: '-', then an identifier, then '>' not followed by a
    // parameter list.
    if (!r) r = xml_ns_2_2(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // '>' !('(' flow_parameter_list)
  private static boolean xml_ns_2_2(State b, int l) {
    if (!recursion_guard_(b, l, "xml_ns_2_2")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = consumeToken(b, JSTokenTypes.GT);
    r = r && xml_ns_2_2_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  private static boolean xml_ns_2_2_1(State b, int l) {
    if (!recursion_guard_(b, l, "xml_ns_2_2_1")) return false;
    Marker m = enter_section_(b, l, 16);
    // Succeeds when '(' and a flow parameter list do not follow the '>'.
    boolean r = !xml_ns_2_2_1_0(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  private static boolean xml_ns_2_2_1_0(State b, int l) {
    if (!recursion_guard_(b, l, "xml_ns_2_2_1_0")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = consumeToken(b, JSTokenTypes.LPAR);
    // The parameter list is parsed only after a '(' was consumed.
    r = r && JSTagOrGenericUtil.parseFlowParameterList(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

}
