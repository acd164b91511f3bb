// Stands in for the outside prompt library's Markdown builder (ai.solromex.prompt.markdown).
package ai.solromex.prompt.markdown

fun markdown(init: MarkdownContentBuilder.() -> Unit): String = MarkdownContentBuilder().apply(init).build()

open class MarkdownContentBuilder {
    private val text = StringBuilder()

    /** Adds [this] as a line. */
    operator fun String.unaryPlus() {
        text.append(this).append('\n')
    }

    fun h2(title: String) = +"## $title"

    fun h3(title: String) = +"### $title"

    fun newline() {
        text.append('\n')
    }

    fun line(init: LineBuilder.() -> Unit) = +LineBuilder().apply(init).build()

    fun bulleted(init: BulletedListBuilder.() -> Unit) {
        BulletedListBuilder().apply(init).items.forEach { +"- ${it.trimEnd().replace("\n", "\n  ")}" }
    }

    fun build(): String = text.toString()
}

class LineBuilder {
    private val text = StringBuilder()

    fun text(value: String): LineBuilder = apply { text.append(value) }

    fun bold(value: String): LineBuilder = text("**$value**")

    fun code(value: String): LineBuilder = text("`$value`")

    fun space(): LineBuilder = text(" ")

    fun build(): String = text.toString()
}

class BulletedListBuilder {
    val items = mutableListOf<String>()

    fun item(init: MarkdownContentBuilder.() -> Unit) {
        items.add(MarkdownContentBuilder().apply(init).build())
    }
}
