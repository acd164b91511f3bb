/*
 * Parses the modifiers before a TypeScript class member in a fixed order of groups: accessibility,
 * then static/abstract/override/readonly, accessor, then async/readonly/abstract, get or set, and
 * finally `*`. A `declare` keyword may appear before any of the first three groups, and is
 * otherwise tried once after all groups. parseOptimistically consumes whatever fits without
 * backtracking. parse keeps a marker at the last point where another modifier could still follow,
 * and hands it to successOrRollback together with the result gathered up to that point.
 */
package fleet.com.intellij.lang.javascript.ecmascript6.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSCompositeModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSOneOfModifiersStructure
import fleet.com.intellij.util.ArrayUtil
import java.util.EnumSet
import java.util.function.Predicate

/**
 * The composite receives all PARTS followed by DECLARE_LEAF.
 */
internal class TypeScriptClassMemberModifiersStructure : JSCompositeModifiersStructure(
  *ArrayUtil.append(PARTS, DECLARE_LEAF)
) {
  /**
   * Walks PARTS in order and tries declare before each of the first TAIL_START parts until declare
   * is consumed; for `declare private foo`, declare is taken before part 0, then private.
   */
  override fun parseOptimistically(builder: PsiBuilder): EnumSet<JSModifiersParseResult> {
    var declareLeafParsed = false
    var result = EnumSet.noneOf(JSModifiersParseResult::class.java)
    var i = 0
    while (i < PARTS.size) {
      if (i < TAIL_START && !declareLeafParsed) {
        val declareLeafParseResult = DECLARE_LEAF.parseOptimistically(builder)
        if (declareLeafParseResult.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
          declareLeafParsed = true
          result.addAll(declareLeafParseResult)
        }
      }
      val modifiersParseResult = PARTS[i].parseOptimistically(builder)
      if (modifiersParseResult.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
        // the same part is tried again until it no longer advances the lexer
        result.addAll(modifiersParseResult)
        continue
      }
      i++
    }

    // A declare not found before the first TAIL_START parts is tried once after all parts.
    if (!declareLeafParsed) {
      val declareLeafParseResult = DECLARE_LEAF.parseOptimistically(builder)
      result.addAll(declareLeafParseResult)
    }

    return result
  }

  override fun parse(builder: PsiBuilder, isPossibleLookahead: Predicate<in PsiBuilder>): EnumSet<JSModifiersParseResult> {
    val result = EnumSet.noneOf(JSModifiersParseResult::class.java)
    var valid = EnumSet.noneOf(JSModifiersParseResult::class.java)

    var marker = builder.mark()

    var i = 0
    outer@ while (i < PARTS.size) {
      // Each pass first tries declare; a declare consumed before index TAIL_START repeats the pass
      // at the same part.
      val declareLeafResult = DECLARE_LEAF.parse(builder, isPossibleLookahead)
      if (i < TAIL_START) {
        if (declareLeafResult.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
          result.addAll(declareLeafResult)
          continue
        }
      }
      val partsParseResult = PARTS[i].parse(builder, isPossibleLookahead)
      // A part that consumes nothing is skipped.
      if (!partsParseResult.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
        i++
        continue
      }

      result.addAll(partsParseResult)

      // After a part consumes tokens, a checkpoint is set if any later part, or declare while
      // before TAIL_START, reports it could start here. The result is saved as valid, the marker
      // moves to the current spot, and parsing goes on with the next part.
      for (j in i + 1 until PARTS.size) {
        if (PARTS[j].isPossibleLookahead(builder) || j < TAIL_START && DECLARE_LEAF.isPossibleLookahead(builder)) {
          valid = result.clone()
          marker.drop()
          marker = builder.mark()
          i++
          continue@outer
        }
      }

      // With no later part possible, a trailing declare is tried, and successOrRollback receives
      // the marker and the valid snapshot to settle the outcome.
      result.addAll(DECLARE_LEAF.parse(builder, isPossibleLookahead))
      return successOrRollback(builder, isPossibleLookahead, marker, valid, result)
    }
    // Reached when the parts run out after a checkpoint or none advanced; the marker is dropped
    // without rollback.
    marker.drop()
    return result
  }

  companion object {
    /**
     * PARTS order is the required order of modifier groups; readonly and abstract sit in two
     * groups, so either position is accepted.
     */
    private val PARTS: Array<JSModifiersStructure> = arrayOf(
      JSOneOfModifiersStructure(false,
                                JSTokenTypes.PRIVATE_KEYWORD,
                                JSTokenTypes.PROTECTED_KEYWORD,
                                JSTokenTypes.PUBLIC_KEYWORD),
      JSOneOfModifiersStructure(false,
                                JSTokenTypes.STATIC_KEYWORD,
                                JSTokenTypes.ABSTRACT_KEYWORD,
                                JSTokenTypes.OVERRIDE_KEYWORD,
                                JSTokenTypes.READONLY_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.ACCESSOR_KEYWORD),
      JSOneOfModifiersStructure(false,
                                JSTokenTypes.ASYNC_KEYWORD,
                                JSTokenTypes.READONLY_KEYWORD,
                                JSTokenTypes.ABSTRACT_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.GET_KEYWORD,
                                JSTokenTypes.SET_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.MULT)
    )

    /**
     * Index of the async group, so declare is tried only before parts 0 to 2.
     */
    private const val TAIL_START = 3
    private val DECLARE_LEAF: JSModifiersStructure = JSModifiersStructureLeaf(JSTokenTypes.DECLARE_KEYWORD)
  }
}
