package fleet.com.intellij.lang.javascript.syntax

import java.text.MessageFormat

/**
 * Parser and feature texts by key, from [DefaultJavaScriptSyntaxResources]; `{0}`-style parameters are filled in.
 */
object JavaScriptSyntaxBundle {
  fun message(key: String, vararg params: Any?): String {
    // An unknown key gives back the key itself, so a missing text shows its key instead of
    // failing.
    val text = DefaultJavaScriptSyntaxResources.mappings[key] ?: key
    // without parameters the text is used as is: MessageFormat would drop the quotes of "'as' expected"
    return if (params.isEmpty()) text else MessageFormat.format(text, *params)
  }
}
