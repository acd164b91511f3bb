/*
 * Reads the tokens at the start of the input either as a GENERICS element or, failing that, as an
 * identifier plus equals sign marked TAG_OR_GENERICS. after_lt tries generics first and falls back
 * to tag_or_generics at the same identifier. generics takes one identifier and then one of four
 * continuations, one of which is a negative lookahead on xml_ns. xml_ns is a dotted name followed
 * by a minus, another name, or a greater-than that does not open a Flow parameter list. Each rule
 * checks recursion_guard_ at its depth l first and fails if it refuses.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.util.runtime.Modifiers

import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes

internal object JSTagOrGenericFlowParser {
  internal fun parse_root_(s: State, l: Int): Boolean {
    return after_lt(s, l + 1)
  }

  internal fun after_lt(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "after_lt")) {
      return false
    }
    if (!s.nextTokenIs(JSKeywordSets.IDENTIFIER_NAMES)) {
      return false
    }
    var r: Boolean
    // Order matters: generics is tried first, and its section closes with false on failure, so
    // tag_or_generics starts again at the same identifier.
    r = generics(s, l + 1)
    if (!r) r = tag_or_generics(s, l + 1)
    return r
  }

  fun generics(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "generics")) {
      return false
    }
    if (!s.nextTokenIs(JSKeywordSets.IDENTIFIER_NAMES)) {
      return false
    }
    var r: Boolean
    var m = enter_section_(s)
    r = consumeToken(s, JSKeywordSets.IDENTIFIER_NAMES)
    r = r && generics_1(s, l + 1)
    exit_section_(s, m, ElementType.GENERICS, r)
    return r
  }

  private fun generics_1(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "generics_1")) {
      return false
    }
    var r: Boolean
    var m = enter_section_(s)
    // Alternatives in order: greater-than and left parenthesis then a Flow parameter list; colon
    // and typeof; colon not followed by an xml_ns; a lone comma. Example: T:x, takes the third,
    // because xml_ns on x then finds a comma, which is none of minus, name or greater-than.
    r = generics_1_0(s, l + 1)
    if (!r) r = parseTokens(s, 0, JSTokenTypes.COLON, JSTokenTypes.TYPEOF_KEYWORD)
    if (!r) r = generics_1_2(s, l + 1)
    if (!r) r = consumeToken(s, JSTokenTypes.COMMA)
    exit_section_(s, m, null, r)
    return r
  }

  private fun generics_1_0(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "generics_1_0")) {
      return false
    }
    var r: Boolean
    var m = enter_section_(s)
    r = consumeTokens(s, 0, JSTokenTypes.GT, JSTokenTypes.LPAR)
    r = r && generics_1_0_2(s, l + 1)
    exit_section_(s, m, null, r)
    return r
  }

  private fun generics_1_0_2(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "generics_1_0_2")) {
      return false
    }
    var r: Boolean
    var m = enter_section_(s)
    r = parseFlowParameterList(s, l + 1)
    exit_section_(s, m, null, r)
    return r
  }

  private fun generics_1_2(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "generics_1_2")) {
      return false
    }
    var r: Boolean
    var m = enter_section_(s)
    r = consumeToken(s, JSTokenTypes.COLON)
    r = r && generics_1_2_1(s, l + 1)
    exit_section_(s, m, null, r)
    return r
  }

  private fun generics_1_2_1(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "generics_1_2_1")) {
      return false
    }
    var r: Boolean
    var m = enter_section_(s, l, Modifiers._NOT_)
    // The _NOT_ section makes this a lookahead that succeeds only when xml_ns fails here. So a
    // colon followed by x-y or x y is not read as generics.
    r = !xml_ns(s, l + 1)
    exit_section_(s, l, m, r, false, null)
    return r
  }

  fun tag_or_generics(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "tag_or_generics")) {
      return false
    }
    if (!s.nextTokenIs(JSKeywordSets.IDENTIFIER_NAMES)) {
      return false
    }
    var r: Boolean
    var m = enter_section_(s)
    // Both tokens must follow, so a bare identifier fails here.
    r = consumeTokens(s, 0, JSKeywordSets.IDENTIFIER_NAMES, JSTokenTypes.EQ)
    exit_section_(s, m, ElementType.TAG_OR_GENERICS, r)
    return r
  }

  internal fun xml_ns(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "xml_ns")) {
      return false
    }
    if (!s.nextTokenIs(JSKeywordSets.IDENTIFIER_NAMES)) {
      return false
    }
    var r: Boolean
    var m = enter_section_(s)
    r = consumeToken(s, JSKeywordSets.IDENTIFIER_NAMES)
    r = r && xml_ns_1(s, l + 1)
    r = r && xml_ns_2(s, l + 1)
    exit_section_(s, m, null, r)
    return r
  }

  private fun xml_ns_1(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "xml_ns_1")) {
      return false
    }
    // Zero or more dot-name pairs are read. The loop stops at the first mismatch or when
    // empty_element_parsed_guard_ sees no progress since c, and the rule still succeeds.
    while (true) {
      var c = current_position_(s)
      if (!xml_ns_1_0(s, l + 1)) break
      if (!empty_element_parsed_guard_(s, "xml_ns_1", c)) break
    }
    return true
  }

  private fun xml_ns_1_0(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "xml_ns_1_0")) {
      return false
    }
    var r: Boolean
    var m = enter_section_(s)
    r = consumeTokens(s, 0, JSTokenTypes.DOT, JSKeywordSets.IDENTIFIER_NAMES)
    exit_section_(s, m, null, r)
    return r
  }

  private fun xml_ns_2(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "xml_ns_2")) {
      return false
    }
    var r: Boolean
    var m = enter_section_(s)
    r = consumeToken(s, JSTokenTypes.MINUS)
    if (!r) r = consumeToken(s, JSKeywordSets.IDENTIFIER_NAMES)
    // A greater-than counts only when it is not followed by a left parenthesis and a Flow
    // parameter list. That case is left for generics_1_0.
    if (!r) r = xml_ns_2_2(s, l + 1)
    exit_section_(s, m, null, r)
    return r
  }

  private fun xml_ns_2_2(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "xml_ns_2_2")) {
      return false
    }
    var r: Boolean
    var m = enter_section_(s)
    r = consumeToken(s, JSTokenTypes.GT)
    r = r && xml_ns_2_2_1(s, l + 1)
    exit_section_(s, m, null, r)
    return r
  }

  private fun xml_ns_2_2_1(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "xml_ns_2_2_1")) {
      return false
    }
    var r: Boolean
    var m = enter_section_(s, l, Modifiers._NOT_)
    r = !xml_ns_2_2_1_0(s, l + 1)
    exit_section_(s, l, m, r, false, null)
    return r
  }

  private fun xml_ns_2_2_1_0(s: State, l: Int): Boolean {
    if (!recursion_guard_(s, l, "xml_ns_2_2_1_0")) {
      return false
    }
    var r: Boolean
    var m = enter_section_(s)
    r = consumeToken(s, JSTokenTypes.LPAR)
    r = r && parseFlowParameterList(s, l + 1)
    exit_section_(s, m, null, r)
    return r
  }
}
