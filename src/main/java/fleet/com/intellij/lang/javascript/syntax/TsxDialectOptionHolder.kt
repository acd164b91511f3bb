/*
 * Options for a dialect lexed by TsxLexerFactory: TypeScript with JSX, isJavaScript starting
 * false.
 */
package fleet.com.intellij.lang.javascript.syntax

class TsxDialectOptionHolder(lexerFactory: TsxLexerFactory) : DialectOptionHolder.DialectOptionHolderImpl(lexerFactory) {
    override val isTypeScript = true
    override var isJavaScript = false
    override val isJSX = true
}
