package ai.grazie.model.jet

import kotlinx.serialization.Serializable

/** The context items sent with a completion request: other files' text, each under its path. */
@Serializable
data class Context(val items: List<Item>) {
    /**
     * Lets callers write Context(a, b) instead of building a list.
     */
    constructor(vararg items: Item) : this(items.toList())

    @Serializable
    data class Item(val path: String, val content: String)
}
