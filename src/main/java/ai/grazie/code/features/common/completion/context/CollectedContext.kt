package ai.grazie.code.features.common.completion.context

/** A typed key of the extra data that contexts and context paths carry. */
open class ContextKey<T>(val name: String) {
    /**
     * Keys print by name. Key equality is by identity, so two keys with the same name are still
     * different keys.
     */
    override fun toString(): String = name
}

/** The code snippet a context holds (when it differs from a whole file). */
object CodeSnippetKey : ContextKey<String>("codeSnippet")

/** The caret offset in the file of a context path. */
object OffsetKey : ContextKey<Int>("offset")

/** Extra data by [ContextKey]; not part of equality. */
abstract class ContextDataHolder {
    /**
     * data lives outside the constructor, so data-class equals, hashCode and copy ignore it; a
     * copy starts with an empty map.
     */
    private val data = mutableMapOf<ContextKey<*>, Any?>()

    fun <T> put(key: ContextKey<T>, value: T) {
        data[key] = value
    }

    /**
     * The cast holds because put ties each value's type to its key's T. A key that was never put
     * reads as null.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: ContextKey<T>): T? = data[key] as T?
}

/** The kind of a context: a stable [id] and a readable [title]. */
data class ContextType(val id: String, val title: String)

/**
 * One piece of context for a completion: [content] taken from [path]; [origin] names what
 * brought the path in (the path collector or strategy).
 */
data class CollectedContext<Path>(
    val path: Path,
    val content: String,
    val origin: String,
    val type: ContextType,
) : ContextDataHolder()
