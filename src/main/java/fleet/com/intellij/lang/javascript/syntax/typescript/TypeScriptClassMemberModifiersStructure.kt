/*
 * Reads the modifier keywords before a TypeScript class member as six ordered parts, with declare
 * also accepted near the front. Both methods walk PARTS by index, try DECLARE_LEAF between parts
 * and gather results in an insertion-ordered set. parse also keeps a builder marker just after the
 * last part that a later part could still follow, and hands it to successOrRollback along with the
 * results saved there.
 */
package fleet.com.intellij.lang.javascript.syntax.typescript

import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.ABSTRACT_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.ACCESSOR_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.ASYNC_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.DECLARE_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.GET_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.MULT
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.OVERRIDE_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.PRIVATE_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.PROTECTED_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.PUBLIC_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.READONLY_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.SET_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.STATIC_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSCompositeModifiersStructure
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSOneOfModifiersStructure

/**
 * <ModifierListTypeScript> :
 *  <OneOf {PrivateKeyword, ProtectedKeyword, PublicKeyword} >
 *  <OneOf {StaticKeyword, AbstractKeyword, OverrideKeyword, ReadonlyKeyword} >
 *  AccessorKeyword
 *  <OneOf {AsyncKeyword, ReadonlyKeyword, AbstractKeyword} >
 *  <OneOf {GetKeyword, SetKeyword}>
 *  Mult
 *
 * DeclareKeyword may appear among the first TAIL_START parts.
 */
internal class TypeScriptClassMemberModifiersStructure : JSCompositeModifiersStructure(*(PARTS + DECLARE_LEAF)) {
  /**
   * Declare is tried before each of the first TAIL_START parts until it matches once, and again
   * after the last part if it never matched; that final result is added even when the lexer did
   * not move. For `private declare static`, part 0 takes private, declare matches before part 1,
   * and part 1 takes static.
   */
  override fun parseOptimistically(builder: SyntaxTreeBuilder): Set<JSModifiersParseResult> {
    var i = 0
    var hasDeclare = false
    val result = LinkedHashSet<JSModifiersParseResult>()
    // Each part may match at most once: the index advances after every attempt,
    // so parts keep their listed order.
    while (i < PARTS.size) {
      if (i < TAIL_START && !hasDeclare) {
        val declareParseResult = DECLARE_LEAF.parseOptimistically(builder)
        if (declareParseResult.contains(LEXER_ADVANCED)) {
          hasDeclare = true
          result.addAll(declareParseResult)
        }
      }
      val partsParseResult = PARTS[i].parseOptimistically(builder)
      if (partsParseResult.contains(LEXER_ADVANCED)) {
        result.addAll(partsParseResult)
      }
      i++
    }
    if (!hasDeclare) {
      result.addAll(DECLARE_LEAF.parseOptimistically(builder))
    }
    return result
  }


  /**
   * Here a declare matched before one of the first TAIL_START parts leaves i unchanged, so each
   * declare in a row is consumed before that part is tried.
   */
  override fun parse(builder: SyntaxTreeBuilder, isPossibleLookahead: (SyntaxTreeBuilder) -> Boolean): Set<JSModifiersParseResult> {
    val result = LinkedHashSet<JSModifiersParseResult>()
    var resultBeforeMarker: Set<JSModifiersParseResult> = setOf()
    var currentMarker = builder.mark()
    var i = 0
    while (i < PARTS.size) {
      var parse = DECLARE_LEAF.parse(builder, isPossibleLookahead)
      if (i < TAIL_START && parse.contains(LEXER_ADVANCED)) {
        result.addAll(parse)
        continue
      }
      parse = PARTS[i].parse(builder, isPossibleLookahead)
      if (parse.contains(LEXER_ADVANCED)) {
        result.addAll(parse)
        // a later part may still follow: remember this point and keep parsing
        (i + 1..<PARTS.size)
          .filter { PARTS[it].isPossibleLookahead(builder) || it < TAIL_START && DECLARE_LEAF.isPossibleLookahead(builder) }
          .apply {
            // A later part, or declare while before TAIL_START, could start at the current token,
            // so the results are saved, the marker is moved past this part and parsing continues;
            // for `public static`, this happens when PARTS[1] accepts static as lookahead.
            if (any()) {
              resultBeforeMarker = result.toSet()
              currentMarker.drop()
              currentMarker = builder.mark()
              i++
              continue
            }
          }
        // No later part can follow, so a trailing declare is tried once and the parse ends;
        // successOrRollback gets the last continuation marker, or the start marker if there was
        // none.
        result.addAll(DECLARE_LEAF.parse(builder, isPossibleLookahead))
        return successOrRollback(builder, isPossibleLookahead, currentMarker, resultBeforeMarker, result)
      }
      else {
        i++
      }
    }
    // Every part was tried, so the open marker is discarded and all collected results are
    // returned.
    currentMarker.drop()
    return result
  }

  companion object {
    /**
     * READONLY_KEYWORD and ABSTRACT_KEYWORD appear in both the second and fourth parts, so each
     * can match at two positions.
     */
    private val PARTS: Array<JSModifiersStructure> = arrayOf(
      JSOneOfModifiersStructure(
        false,
        PRIVATE_KEYWORD, PROTECTED_KEYWORD, PUBLIC_KEYWORD,
      ),
      JSOneOfModifiersStructure(false, STATIC_KEYWORD, ABSTRACT_KEYWORD, OVERRIDE_KEYWORD, READONLY_KEYWORD),
      JSModifiersStructureLeaf(ACCESSOR_KEYWORD),
      JSOneOfModifiersStructure(false, ASYNC_KEYWORD, READONLY_KEYWORD, ABSTRACT_KEYWORD),
      JSOneOfModifiersStructure(GET_KEYWORD, SET_KEYWORD),
      JSModifiersStructureLeaf(MULT)
    )

    /**
     * Parts with index below 3 (access, static group, accessor) may be preceded by declare; from
     * the async group on, no declare is recorded before a part.
     */
    private const val TAIL_START = 3
    private
    /**
     * Also appended after PARTS in the super constructor call, so the composite holds seven
     * structures.
     */
    val DECLARE_LEAF: JSModifiersStructure = JSModifiersStructureLeaf(DECLARE_KEYWORD)
  }
}
