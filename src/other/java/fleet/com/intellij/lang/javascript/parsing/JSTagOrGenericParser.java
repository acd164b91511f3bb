/*
 * Decides, with the tokens positioned just after a less-than sign, whether what follows reads as a
 * type parameter list (GENERICS) or as a name followed by EQ (TAG_OR_GENERICS). after_lt tries
 * generics first and falls back to tag_or_generics, and the first success wins. generics takes an
 * optional const keyword and one name. It then needs one of three things: a greater-than sign and
 * an opening parenthesis that start a plausible parameter list, an extends keyword not followed by
 * EQ, or a comma. Each rule passes the shared builder_ state along and raises the nesting level by
 * one for the recursion guard.
 */
package fleet.com.intellij.lang.javascript.parsing;

import fleet.com.intellij.lang.javascript.JSKeywordSets;
import fleet.com.intellij.lang.javascript.JSTokenTypes;
import fleet.com.intellij.psi.tree.IElementType;

/**
 * Every rule method returns true only when its whole pattern matched. Each one brackets its
 * attempt with an enter_section_/exit_section_ pair that is closed with that outcome.
 */
public class JSTagOrGenericParser {
  /* ********************************************************** */
  // Root: after_lt
  protected boolean parse_root_(IElementType _root_, final JSTagOrGenericUtil.State builder_) {
    return parse_root_(_root_, builder_, 0);
  }

  /**
   * The _root_ argument is not used. Recognition always starts at after_lt, one level deeper than
   * the caller.
   */
  public static boolean parse_root_(IElementType _root_, final JSTagOrGenericUtil.State builder_, int _level_) {
    return after_lt(builder_, _level_ + 1);
  }

  /* ********************************************************** */
  // generics | tag_or_generics
  static boolean after_lt(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "after_lt")) return false;
    if (!GrammarKitRecognizer.nextTokenIs(builder_, "", JSTokenTypes.CONST_KEYWORD, JSKeywordSets.IDENTIFIER_NAMES)) return false;
    boolean result_ = false;
    // generics is tried first, so input such as `T,` or `T extends U` is classified as GENERICS.
    // Only when it fails is the `name =` form considered.
    result_ = generics(builder_, _level_ + 1);
    if (!result_) result_ = tag_or_generics(builder_, _level_ + 1);
    return result_;
  }

  /* ********************************************************** */
  // (CONST_KEYWORD)? identifier_name (generics_2_0 | generics_2_1 | COMMA)
  public static boolean generics(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "generics")) return false;
    if (!GrammarKitRecognizer.nextTokenIs(builder_, "<generics>", JSTokenTypes.CONST_KEYWORD, JSKeywordSets.IDENTIFIER_NAMES)) return false;
    // The section is tagged GENERICS and closed with the final result, so the element is reported
    // only when all three parts matched.
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_, _level_, 0, JSTagOrGenericUtil.ElementType.GENERICS, "<generics>");
    boolean result_ = false;
    // generics_0 always succeeds, whether or not const is present, so the chain continues to the
    // required name.
    result_ = generics_0(builder_, _level_ + 1);
    result_ = result_ && GrammarKitRecognizer.consumeToken(builder_, JSKeywordSets.IDENTIFIER_NAMES);
    result_ = result_ && generics_2(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, _level_, marker_, result_, false, null);
    return result_;
  }

  // (CONST_KEYWORD)?
  private static boolean generics_0(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "generics_0")) return false;
    GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.CONST_KEYWORD);
    return true;
  }

  // generics_2_0 | generics_2_1 | COMMA
  private static boolean generics_2(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "generics_2")) return false;
    boolean result_ = false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    result_ = generics_2_0(builder_, _level_ + 1);
    if (!result_) result_ = generics_2_1(builder_, _level_ + 1);
    if (!result_) result_ = GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.COMMA);
    GrammarKitRecognizer.exit_section_(builder_, marker_, null, result_);
    return result_;
  }

  // GT LPAR parameter_list
  private static boolean generics_2_0(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "generics_2_0")) return false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    boolean result_ = false;
    // Both tokens must be present in sequence. If either is missing, parameter_list is never
    // called.
    result_ = GrammarKitRecognizer.consumeTokens(builder_, 0, JSTokenTypes.GT, JSTokenTypes.LPAR);
    result_ = result_ && generics_2_0_2(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, marker_, null, result_);
    return result_;
  }

  // parameter_list
  private static boolean generics_2_0_2(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "generics_2_0_2")) return false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    boolean result_ = false;
    result_ = parameter_list(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, marker_, null, result_);
    return result_;
  }

  // EXTENDS_KEYWORD !EQ
  private static boolean generics_2_1(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "generics_2_1")) return false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    boolean result_ = false;
    result_ = GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.EXTENDS_KEYWORD);
    result_ = result_ && generics_2_1_1(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, marker_, null, result_);
    return result_;
  }

  // !EQ
  private static boolean generics_2_1_1(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "generics_2_1_1")) return false;
    boolean result_ = false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_, _level_, 16);
    result_ = !GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.EQ);
    GrammarKitRecognizer.exit_section_(builder_, _level_, marker_, result_, false, null);
    return result_;
  }

  /* ********************************************************** */
  // parameter_list_0 | parameter_list_1 | parameter_list_2
  static boolean parameter_list(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list")) return false;
    boolean result_ = false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    result_ = parameter_list_0(builder_, _level_ + 1);
    if (!result_) result_ = parameter_list_1(builder_, _level_ + 1);
    if (!result_) result_ = parameter_list_2(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, marker_, null, result_);
    return result_;
  }

  // identifier_name (QUEST)? (COLON|COMMA)
  private static boolean parameter_list_0(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_0")) return false;
    boolean result_ = false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    result_ = GrammarKitRecognizer.consumeToken(builder_, JSKeywordSets.IDENTIFIER_NAMES);
    result_ = result_ && parameter_list_0_1(builder_, _level_ + 1);
    result_ = result_ && parameter_list_0_2(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, marker_, null, result_);
    return result_;
  }

  // (QUEST)?
  private static boolean parameter_list_0_1(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_0_1")) return false;
    GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.QUEST);
    return true;
  }

  // COLON|COMMA
  private static boolean parameter_list_0_2(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_0_2")) return false;
    boolean result_ = false;
    result_ = GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.COLON);
    if (!result_) result_ = GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.COMMA);
    return result_;
  }

  // (identifier_name (QUEST)?)? RPAR !parseContentAndClosingTag
  private static boolean parameter_list_1(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_1")) return false;
    boolean result_ = false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    result_ = parameter_list_1_0(builder_, _level_ + 1);
    result_ = result_ && GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.RPAR);
    // The closing-tag check runs only after RPAR has been consumed. It is therefore applied to
    // whatever follows the parenthesis.
    result_ = result_ && parameter_list_1_2(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, marker_, null, result_);
    return result_;
  }

  // (identifier_name (QUEST)?)?
  private static boolean parameter_list_1_0(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_1_0")) return false;
    parameter_list_1_0_0(builder_, _level_ + 1);
    return true;
  }

  // identifier_name (QUEST)?
  private static boolean parameter_list_1_0_0(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_1_0_0")) return false;
    boolean result_ = false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    result_ = GrammarKitRecognizer.consumeToken(builder_, JSKeywordSets.IDENTIFIER_NAMES);
    result_ = result_ && parameter_list_1_0_0_1(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, marker_, null, result_);
    return result_;
  }

  // (QUEST)?
  private static boolean parameter_list_1_0_0_1(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_1_0_0_1")) return false;
    GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.QUEST);
    return true;
  }

  // !parseContentAndClosingTag
  private static boolean parameter_list_1_2(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_1_2")) return false;
    boolean result_ = false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_, _level_, 16);
    // The level is raised before the call, so nesting inside the tag parse still counts toward the
    // recursion guard.
    result_ = !JSTagOrGenericUtil.parseContentAndClosingTag(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, _level_, marker_, result_, false, null);
    return result_;
  }

  // LBRACE (parameter_list_2_1_0 | parameter_list_2_1_1)
  private static boolean parameter_list_2(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_2")) return false;
    boolean result_ = false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    result_ = GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.LBRACE);
    result_ = result_ && parameter_list_2_1(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, marker_, null, result_);
    return result_;
  }

  // parameter_list_2_1_0 | parameter_list_2_1_1
  private static boolean parameter_list_2_1(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_2_1")) return false;
    boolean result_ = false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    result_ = parameter_list_2_1_0(builder_, _level_ + 1);
    if (!result_) result_ = parameter_list_2_1_1(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, marker_, null, result_);
    return result_;
  }

  // identifier_name (COLON|COMMA)
  private static boolean parameter_list_2_1_0(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_2_1_0")) return false;
    boolean result_ = false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    result_ = GrammarKitRecognizer.consumeToken(builder_, JSKeywordSets.IDENTIFIER_NAMES);
    result_ = result_ && parameter_list_2_1_0_1(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, marker_, null, result_);
    return result_;
  }

  // COLON|COMMA
  private static boolean parameter_list_2_1_0_1(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_2_1_0_1")) return false;
    boolean result_ = false;
    result_ = GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.COLON);
    if (!result_) result_ = GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.COMMA);
    return result_;
  }

  // (identifier_name)? RBRACE (COLON | RPAR !parseContentAndClosingTag)
  private static boolean parameter_list_2_1_1(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_2_1_1")) return false;
    boolean result_ = false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    result_ = parameter_list_2_1_1_0(builder_, _level_ + 1);
    result_ = result_ && GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.RBRACE);
    result_ = result_ && parameter_list_2_1_1_2(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, marker_, null, result_);
    return result_;
  }

  // (identifier_name)?
  private static boolean parameter_list_2_1_1_0(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_2_1_1_0")) return false;
    GrammarKitRecognizer.consumeToken(builder_, JSKeywordSets.IDENTIFIER_NAMES);
    return true;
  }

  // COLON | RPAR !parseContentAndClosingTag
  private static boolean parameter_list_2_1_1_2(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_2_1_1_2")) return false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    boolean result_ = false;
    result_ = GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.COLON);
    if (!result_) result_ = parameter_list_2_1_1_2_1(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, marker_, null, result_);
    return result_;
  }

  // RPAR !parseContentAndClosingTag
  private static boolean parameter_list_2_1_1_2_1(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_2_1_1_2_1")) return false;
    boolean result_ = false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    result_ = GrammarKitRecognizer.consumeToken(builder_, JSTokenTypes.RPAR);
    result_ = result_ && parameter_list_2_1_1_2_1_1(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, marker_, null, result_);
    return result_;
  }

  // !parseContentAndClosingTag
  private static boolean parameter_list_2_1_1_2_1_1(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "parameter_list_2_1_1_2_1_1")) return false;
    boolean result_ = false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_, _level_, 16);
    result_ = !JSTagOrGenericUtil.parseContentAndClosingTag(builder_, _level_ + 1);
    GrammarKitRecognizer.exit_section_(builder_, _level_, marker_, result_, false, null);
    return result_;
  }

  /* ********************************************************** */
  // identifier_name EQ
  public static boolean tag_or_generics(JSTagOrGenericUtil.State builder_, int _level_) {
    if (!GrammarKitRecognizer.recursion_guard_(builder_, _level_, "tag_or_generics")) return false;
    // The const keyword is not accepted here, unlike in after_lt's lookahead, so `const T =` falls
    // through to false.
    if (!GrammarKitRecognizer.nextTokenIs(builder_, JSKeywordSets.IDENTIFIER_NAMES)) return false;
    boolean result_ = false;
    Marker marker_ = GrammarKitRecognizer.enter_section_(builder_);
    // Both tokens must match in order. The section is tagged TAG_OR_GENERICS and closed with the
    // result.
    result_ = GrammarKitRecognizer.consumeTokens(builder_, 0, JSKeywordSets.IDENTIFIER_NAMES, JSTokenTypes.EQ);
    GrammarKitRecognizer.exit_section_(builder_, marker_, JSTagOrGenericUtil.ElementType.TAG_OR_GENERICS, result_);
    return result_;
  }

}
