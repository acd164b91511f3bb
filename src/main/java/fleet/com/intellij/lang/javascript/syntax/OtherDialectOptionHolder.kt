/*
 * Options for a dialect lexed by OtherLexerFactory: not TypeScript, not JavaScript, no E4X.
 */
package fleet.com.intellij.lang.javascript.syntax

class OtherDialectOptionHolder(lexerFactory: OtherLexerFactory) : DialectOptionHolder.DialectOptionHolderImpl(lexerFactory) {
    override var isTypeScript = false
    override var isJavaScript = false
    override var hasE4XStandard = false
}
