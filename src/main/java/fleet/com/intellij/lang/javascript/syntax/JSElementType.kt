package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.LazyParser
import com.intellij.platform.syntax.SyntaxElementType

/**
 * Element and token types of the JavaScript family; a lazyParser makes the node reparsable on its own.
 */
fun JSElementType(name: String, lazyParser: LazyParser? = null): SyntaxElementType = SyntaxElementType(name, lazyParser)

/**
 * A keyword token type that keeps the keyword's text, so a lexer can build its keyword table from these types.
 */
class JSKeywordElementType(val keyword: String) : SyntaxElementType(keyword.uppercase() + "_KEYWORD")
