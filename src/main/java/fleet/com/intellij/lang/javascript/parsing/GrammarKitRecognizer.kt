package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.analysis.AnalysisBundle
import fleet.com.intellij.openapi.diagnostic.Logger
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

/**
 * Recognition-only runtime for generated parser code: sections are marks rolled back on failure,
 * and pin, level, modifiers and frame names are accepted but ignored.
 */
object GrammarKitRecognizer {

  // {@code Grammar Kit} generated recursion_guard methods wraps method body with following code:
  // <pre>
  // if (!recursion_guard_(b, l, "&lt;method name&gt;")) {
  //   return false;
  // }
  // </pre>
  // This method detects unlimited recursion cases when parser exceeds some reasonable recursion depth.
  private const val MAX_RECURSION_LEVEL = 1000

  @JvmStatic
  fun recursion_guard_(state: GrammarKitRecognizerState<*>?,
                       level: Int,
                       funcName: String?): Boolean {
    // Depth 1000 passes and 1001 fails; the guard stops descent with a warning rather than letting
    // the stack overflow.
    if (level > MAX_RECURSION_LEVEL) {
      Logger.getInstance(GrammarKitRecognizer::class.java)
        .warn(AnalysisBundle.message("parsing.error.maximum.recursion.level.reached.in", MAX_RECURSION_LEVEL, funcName))
      return false
    }
    return true
  }

  @JvmStatic
  fun nextTokenIs(state: GrammarKitRecognizerState<*>, token: IElementType): Boolean {
    return state.nextToken == token
  }

  @JvmStatic
  fun nextTokenIs(state: GrammarKitRecognizerState<*>, tokenSet: TokenSet): Boolean {
    return tokenSet.contains(state.nextToken)
  }

  /**
   * Each vararg entry must be an IElementType or a TokenSet; anything else, including null, fails
   * the cast.
   */
  @JvmStatic
  fun nextTokenIs(state: GrammarKitRecognizerState<*>, frameName: String?, vararg tokens: Any?): Boolean {
    for (token in tokens) {
      if (token is IElementType) {
        if (state.nextToken == token) return true
      }
      else {
        if ((token as TokenSet).contains(state.nextToken)) return true
      }
    }
    return false
  }

  @JvmStatic
  fun consumeToken(state: GrammarKitRecognizerState<*>, token: IElementType): Boolean {
    if (state.nextToken == token) {
      state.advanceLexer()
      return true
    }
    return false
  }

  @JvmStatic
  fun consumeToken(state: GrammarKitRecognizerState<*>, tokenSet: TokenSet): Boolean {
    if (tokenSet.contains(state.nextToken)) {
      state.advanceLexer()
      return true
    }
    return false
  }

  /**
   * All-or-nothing: if any token in the sequence is missing, the lexer returns to where it
   * started.
   */
  @JvmStatic
  fun parseTokens(state: GrammarKitRecognizerState<*>, pin: Int, vararg tokens: Any?): Boolean {
    val mark = state.mark(null)
    val result = consumeTokens(state, pin, *tokens)
    if (result) {
      mark.drop()
    }
    else {
      mark.rollbackTo()
    }
    return result
  }

  /**
   * Consumes tokens until the first mismatch and leaves the earlier ones consumed; parseTokens
   * supplies the rollback.
   */
  @JvmStatic
  fun consumeTokens(state: GrammarKitRecognizerState<*>, pin: Int, vararg tokens: Any?): Boolean {
    for (token in tokens) {
      if (token is IElementType) {
        if (!consumeToken(state, token)) return false
      }
      else {
        if (!consumeToken(state, token as TokenSet)) return false
      }
    }
    return true
  }

  /**
   * The cast to M is unchecked and relies on the caller asking for the marker type that state.mark
   * returns.
   */
  @JvmStatic
  @JvmOverloads
  fun <RecognizeResult, S : GrammarKitRecognizerState<RecognizeResult>, M : Marker<RecognizeResult>> enter_section_(state: S,
                                                                                                                    level: Int = -1,
                                                                                                                    modifiers: Int = 0,
                                                                                                                    elementType: RecognizeResult? = null,
                                                                                                                    frameName: String? = "") =
    state.mark(elementType) as M

  @JvmStatic
  fun <T> exit_section_(state: GrammarKitRecognizerState<T>?, marker: Marker<T>?, elementType: T?, result: Boolean) {
    exit_section_(state, -1, marker, result, false, elementType)
  }

  /**
   * A null marker is ignored, and success completes the marker with elementType rather than the
   * type given at enter_section_.
   */
  @JvmStatic
  fun <T> exit_section_(state: GrammarKitRecognizerState<T>?, level: Int, marker: Marker<T>?, result: Boolean, pinned: Boolean, elementType: T?) {
    if (marker == null) return
    if (result) {
      marker.done(elementType)
    }
    else {
      marker.rollbackTo()
    }
  }

  @JvmStatic
  fun current_position_(state: GrammarKitRecognizerState<*>): Int {
    return state.offset
  }

  /**
   * Returns false when a rule consumed nothing since pos, which keeps repetition loops from
   * spinning in place.
   */
  @JvmStatic
  fun empty_element_parsed_guard_(state: GrammarKitRecognizerState<*>, funcName: String?, pos: Int): Boolean {
    if (pos == current_position_(state)) {
      return false
    }
    return true
  }
}
