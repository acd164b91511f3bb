// Stands in for the outside prompt library's XML builder (ai.solromex.prompt.xml).
package ai.solromex.prompt.xml

fun xml(init: XmlContentBuilder.() -> Unit): String = XmlContentBuilder().apply(init).build()

class XmlContentBuilder(private val indent: String = "") {
    private val text = StringBuilder()

    /** An element with [attributes] (values escaped) and the content [init] builds; empty content closes it at once. */
    fun tag(name: String, attributes: Map<String, String> = emptyMap(), init: XmlContentBuilder.() -> Unit = {}) {
        val attrs = attributes.entries.joinToString("") { (key, value) -> " $key=\"${escape(value)}\"" }
        val content = XmlContentBuilder("$indent  ").apply(init).build()
        if (content.isEmpty()) text.append("$indent<$name$attrs/>\n")
        else text.append("$indent<$name$attrs>\n").append(content).append("$indent</$name>\n")
    }

    fun text(value: String) {
        text.append(indent).append(escape(value)).append('\n')
    }

    fun build(): String = text.toString()

    private fun escape(value: String) =
        value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
