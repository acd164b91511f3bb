package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.parser.WhitespacesAndCommentsBinder
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle
import org.jetbrains.annotations.PropertyKey

/**
 * Base of the sub-parsers (expressions, statements, functions, types): they share the parser's builder and dialect.
 */
open class JavaScriptParserBase<T : JavaScriptParser>(@JvmField val parser: T) {
  @JvmField
  protected val builder: SyntaxTreeBuilder = parser.builder

  open fun isIdentifierToken(tokenType: SyntaxElementType?): Boolean = parser.isIdentifierToken(tokenType)

  /**
   * JvmName keeps this getter from clashing on the JVM with the function isIdentifierToken of the
   * same signature.
   */
  protected val SyntaxElementType?.isIdentifierToken: Boolean
    @JvmName("isIdentifierTokenType") get() = isIdentifierToken(this)

  protected val tokenCharSequence: CharSequence?
    get() = builder.tokenText

  protected val isECMAL4: Boolean
    get() = parser.dialect.isECMA4

  protected fun isJSorTS(): Boolean = parser.dialect.isJavaScript || parser.dialect.isTypeScript

  companion object {
    /**
     * Pulls a doc comment that directly precedes the node (only whitespace between) into the node.
     */
    @JvmField
    val INCLUDE_DOC_COMMENT_AT_LEFT: WhitespacesAndCommentsBinder = DocCommentBinder(false)

    /**
     * Like [INCLUDE_DOC_COMMENT_AT_LEFT], but not across an empty line.
     */
    @JvmField
    val INCLUDE_DOC_COMMENT_AT_LEFT_NO_EXTRA_LINEBREAK: WhitespacesAndCommentsBinder = DocCommentBinder(true)

    /**
     * Consumes [tokenType] if it is the current token; otherwise reports the message of [messageKey] and consumes nothing.
     */
    @JvmStatic
    fun checkMatches(builder: SyntaxTreeBuilder, tokenType: SyntaxElementType,
                     @PropertyKey(resourceBundle = "messages.JavaScriptParserBundle") messageKey: String): Boolean {
      if (builder.tokenType === tokenType) {
        builder.advanceLexer()
        return true
      }
      builder.error(JavaScriptSyntaxBundle.message(messageKey))
      return false
    }

    /**
     * Also true before `}` and at the end: there, as after a line break, a statement or member may end without `;`.
     */
    @JvmStatic
    fun hasLineTerminatorBefore(builder: SyntaxTreeBuilder): Boolean =
      builder.eof() || builder.tokenType === JSTokenTypes.RBRACE || hasLineTerminator(builder, 0)

    @JvmStatic
    fun hasLineTerminatorAfter(builder: SyntaxTreeBuilder): Boolean = hasLineTerminator(builder, 1)

    /**
     * Whether a line break lies in the whitespace and comments right before the token [steps] tokens ahead of the current one.
     */
    @JvmStatic
    fun hasLineTerminator(builder: SyntaxTreeBuilder, steps: Int): Boolean {
      // raw counts raw tokens ahead and left counts significant tokens still to pass; for steps 0
      // the scan starts at raw index -1, just before the current token.
      var raw = 0
      var left = steps
      while (left > 0) {
        // Running out of tokens before the target means there is no line break to find.
        val type = builder.rawLookup(++raw) ?: return false
        if (!JSTokenTypes.COMMENTS_AND_WHITESPACES.contains(type)) left--
      }
      var i = raw - 1
      // Walks back over the whitespace and comments before the target; a comment containing a line
      // break counts too. Example: for "a\n  b" at a with steps 1, raw ends at 2 and token 1 holds
      // the "\n".
      while (JSTokenTypes.COMMENTS_AND_WHITESPACES.containsNullable(builder.rawLookup(i))) {
        // A raw token's text runs from its start to the next raw token's start.
        val text = builder.text.subSequence(builder.rawTokenTypeStart(i), builder.rawTokenTypeStart(i + 1))
        if (text.any { it == '\n' || it == '\r' || it == '\u2028' || it == '\u2029' }) return true
        i--
      }
      return false
    }
  }

  private class DocCommentBinder(private val stopAtEmptyLine: Boolean) : WhitespacesAndCommentsBinder {
    override fun getEdgePosition(tokens: List<SyntaxElementType>, atStreamEdge: Boolean, getter: WhitespacesAndCommentsBinder.TokenTextGetter): Int {
      // Looks back over trailing whitespace only; returning tokens.size binds nothing, returning i
      // binds the doc comment and what follows it.
      var i = tokens.size - 1
      while (i >= 0 && tokens[i] === JSTokenTypes.WHITE_SPACE) {
        // More than one "\n" in a single whitespace token marks an empty line, which blocks
        // binding.
        if (stopAtEmptyLine && getter.get(i).count { it == '\n' } > 1) return tokens.size
        i--
      }
      return if (i >= 0 && tokens[i] === JSElementTypes.DOC_COMMENT) i else tokens.size
    }
  }
}

/**
 * The `hasLineTerminator*` checks as an extension of the builder.
 */
fun SyntaxTreeBuilder.hasLineTerminatorBefore(): Boolean = JavaScriptParserBase.hasLineTerminatorBefore(this)
