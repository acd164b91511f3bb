// Stands in for the outside syntax library's tree builder: a token cursor that skips whitespace and comments, and markers that record the tree.
package com.intellij.platform.syntax.parser

import com.intellij.platform.syntax.CancellationProvider
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.element.SyntaxTokenTypes
import com.intellij.platform.syntax.lexer.TokenList

/** All tokens of one text: types[i] spans starts[i] until starts[i + 1]; a view shows the tokens lo until hi. */
internal class Tokens(val types: Array<SyntaxElementType>, val starts: IntArray, val lo: Int, val hi: Int) : TokenList {
  override val tokenCount: Int get() = hi - lo
  override fun getTokenType(index: Int): SyntaxElementType? = if (index in 0 until tokenCount) types[lo + index] else null
  override fun getTokenStart(index: Int): Int = starts[lo + index]
  override fun getTokenEnd(index: Int): Int = starts[lo + index + 1]
  fun view(from: Int, to: Int): Tokens = Tokens(types, starts, from, to)
}

class SyntaxTreeBuilder internal constructor(
  val text: CharSequence,
  internal val tokens: Tokens,
  internal val whitespaces: SyntaxElementTypeSet,
  internal val comments: SyntaxElementTypeSet,
  internal val cancellationProvider: CancellationProvider?,
) {
  private val types = tokens.types
  private val starts = tokens.starts
  internal val lo = tokens.lo
  internal val hi = tokens.hi
  private var cur = lo

  /** Start markers and Done entries, in tree order. */
  internal val production = ArrayList<Any>()

  init {
    skipWhitespace()
  }

  internal fun isWhitespaceOrComment(type: SyntaxElementType): Boolean = type in whitespaces || type in comments

  private fun skipWhitespace() {
    while (cur < hi && isWhitespaceOrComment(types[cur])) cur++
  }

  val tokenType: SyntaxElementType?
    get() = if (cur < hi) types[cur] else null

  val tokenText: String?
    get() = if (cur < hi) text.substring(starts[cur], starts[cur + 1]) else null

  val currentOffset: Int
    get() = starts[cur]

  fun eof(): Boolean = cur >= hi

  fun advanceLexer() {
    if (cur >= hi) return
    if (cur % 512 == 0) cancellationProvider?.checkCancelled()
    cur++
    skipWhitespace()
  }

  /** The type of the steps-th token after the current one, whitespace and comments skipped. */
  fun lookAhead(steps: Int): SyntaxElementType? {
    var i = cur
    repeat(steps) {
      if (i >= hi) return null
      i++
      while (i < hi && isWhitespaceOrComment(types[i])) i++
    }
    return if (i < hi) types[i] else null
  }

  /** The type of the token steps raw tokens (whitespace and comments counted) from the current one. */
  fun rawLookup(steps: Int): SyntaxElementType? {
    val i = cur + steps
    return if (i in lo until hi) types[i] else null
  }

  /** The start offset of the token steps raw tokens from the current one, clamped to the builder's range. */
  fun rawTokenTypeStart(steps: Int): Int = starts[(cur + steps).coerceIn(lo, hi)]

  fun rawAdvanceLexer(steps: Int) {
    cur = (cur + steps).coerceIn(lo, hi)
    skipWhitespace()
  }

  fun remapCurrentToken(type: SyntaxElementType) {
    if (cur < hi) types[cur] = type
  }

  fun mark(): Marker = Marker(cur).also { production.add(it) }

  /** Adds an empty error element before the current token. */
  fun error(message: String) {
    mark().error(message)
  }

  internal class Done(val marker: Marker, var lexeme: Int)

  inner class Marker internal constructor(internal var lexeme: Int) {
    internal var type: SyntaxElementType? = null
    internal var done: Done? = null
    internal var collapsed = false
    internal var errorMessage: String? = null
    internal var leftBinder: WhitespacesAndCommentsBinder? = null
    internal var rightBinder: WhitespacesAndCommentsBinder? = null

    private fun index(): Int = production.lastIndexOf(this).also { check(it >= 0) { "Marker already dropped: $this" } }

    /** Starts a new marker at this one's position, so it ends up around this one. */
    fun precede(): Marker = Marker(lexeme).also { production.add(index(), it) }

    fun drop() {
      production.removeAt(index())
      done?.let { production.remove(it) }
    }

    /** Drops this marker and everything after it, and moves the builder back to where it was made. */
    fun rollbackTo() {
      val i = index()
      production.subList(i, production.size).clear()
      cur = lexeme
    }

    fun done(type: SyntaxElementType) {
      check(done == null) { "Marker already done: $this" }
      this.type = type
      done = Done(this, cur).also { production.add(it) }
    }

    /** Like done, but the node's tokens become one leaf; a type with a lazy parser is parsed again when the tree is built. */
    fun collapse(type: SyntaxElementType) {
      done(type)
      collapsed = true
    }

    fun doneBefore(type: SyntaxElementType, before: Marker) {
      check(done == null) { "Marker already done: $this" }
      this.type = type
      done = Done(this, before.lexeme).also { production.add(before.index(), it) }
    }

    fun error(message: String) {
      errorMessage = message
      done(SyntaxTokenTypes.ERROR_ELEMENT)
    }

    fun errorBefore(message: String, before: Marker) {
      errorMessage = message
      doneBefore(SyntaxTokenTypes.ERROR_ELEMENT, before)
    }

    fun setCustomEdgeTokenBinders(left: WhitespacesAndCommentsBinder?, right: WhitespacesAndCommentsBinder?) {
      if (left != null) leftBinder = left
      if (right != null) rightBinder = right
    }

    override fun toString(): String = "Marker(${type ?: "open"} at token $lexeme)"
  }
}
