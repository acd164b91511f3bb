/*
 * Options for a dialect lexed by TsLexerFactory: TypeScript, with isJavaScript starting false.
 */
package fleet.com.intellij.lang.javascript.syntax

class TsDialectOptionHolder(lexerFactory: TsLexerFactory) : DialectOptionHolder.DialectOptionHolderImpl(lexerFactory) {
    override val isTypeScript = true
    override var isJavaScript = false
}
