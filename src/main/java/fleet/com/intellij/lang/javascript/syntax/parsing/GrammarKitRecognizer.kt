@file:JvmName("GrammarKitRecognizer")

package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.Logger
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.logger.noopLogger

/*
 * Recognition-only runtime for generated parser code: sections are marks rolled back on failure
 * (a NOT section always), and pin, level and frame names are accepted but ignored.
 */

// {@code Grammar Kit} generated recursion_guard methods wraps method body with following code:
// <pre>
// if (!recursion_guard_(b, l, "&lt;method name&gt;")) {
//   return false;
// }
// </pre>
// This method detects unlimited recursion cases when parser exceeds some reasonable recursion depth.
private const val MAX_RECURSION_LEVEL = 1000

private val LOG: Logger = noopLogger()

internal fun recursion_guard_(state: GrammarKitRecognizerState?,
                              level: Int,
                              funcName: String?): Boolean {
  // Depth 1000 passes and 1001 fails; the guard stops descent with a warning rather than letting
  // the stack overflow.
  if (level > MAX_RECURSION_LEVEL) {
    LOG.error("Maximum recursion level ($MAX_RECURSION_LEVEL) reached in $funcName")
    return false
  }
  return true
}

internal fun nextTokenIs(state: GrammarKitRecognizerState, token: SyntaxElementType): Boolean {
  return state.nextToken == token
}

internal fun nextTokenIs(state: GrammarKitRecognizerState, tokenSet: SyntaxElementTypeSet): Boolean {
  return tokenSet.containsNullable(state.nextToken)
}

/**
 * Each vararg entry must be an SyntaxElementType or a SyntaxElementTypeSet; anything else, including null, fails
 * the cast.
 */
internal fun nextTokenIs(state: GrammarKitRecognizerState, frameName: String?, vararg tokens: Any?): Boolean {
  for (token in tokens) {
    if (token is SyntaxElementType) {
      if (state.nextToken == token) return true
    }
    else {
      if ((token as SyntaxElementTypeSet).containsNullable(state.nextToken)) return true
    }
  }
  return false
}

internal fun consumeToken(state: GrammarKitRecognizerState, token: SyntaxElementType): Boolean {
  if (state.nextToken == token) {
    state.advanceLexer()
    return true
  }
  return false
}

internal fun consumeToken(state: GrammarKitRecognizerState, tokenSet: SyntaxElementTypeSet): Boolean {
  if (tokenSet.containsNullable(state.nextToken)) {
    state.advanceLexer()
    return true
  }
  return false
}

/**
 * All-or-nothing: if any token in the sequence is missing, the lexer returns to where it
 * started.
 */
internal fun parseTokens(state: GrammarKitRecognizerState, pin: Int, vararg tokens: Any?): Boolean {
  val mark = state.mark(null, 0)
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
internal fun consumeTokens(state: GrammarKitRecognizerState, pin: Int, vararg tokens: Any?): Boolean {
  for (token in tokens) {
    if (token is SyntaxElementType) {
      if (!consumeToken(state, token)) return false
    }
    else {
      if (!consumeToken(state, token as SyntaxElementTypeSet)) return false
    }
  }
  return true
}

/**
 * The cast to M is unchecked and relies on the caller asking for the marker type that state.mark
 * returns.
 */
internal fun enter_section_(state: GrammarKitRecognizerState,
                            level: Int = -1,
                            modifiers: Int = 0,
                            elementType: ElementType? = null,
                            frameName: String? = ""): Marker =
  state.mark(elementType, modifiers)

internal fun exit_section_(state: GrammarKitRecognizerState?, marker: Marker?, elementType: ElementType?, result: Boolean) {
  exit_section_(state, -1, marker, result, false, elementType)
}

/**
 * A null marker is ignored, and success completes the marker with elementType rather than the
 * type given at enter_section_.
 */
internal fun exit_section_(state: GrammarKitRecognizerState?, level: Int, marker: Marker?, result: Boolean, pinned: Boolean, elementType: ElementType?) {
  if (marker == null) return
  if (result) {
    marker.done(elementType)
  }
  else {
    marker.rollbackTo()
  }
}

internal fun current_position_(state: GrammarKitRecognizerState): Int {
  return state.offset
}

/**
 * Returns false when a rule consumed nothing since pos, which keeps repetition loops from
 * spinning in place.
 */
internal fun empty_element_parsed_guard_(state: GrammarKitRecognizerState, funcName: String?, pos: Int): Boolean {
  if (pos == current_position_(state)) {
    return false
  }
  return true
}
