/*
 * Deprecated helpers that serialize a value to JSON text with JSON.Default.string and store it in
 * an AttributesBuilder under a Json key's fqdn, plus a function that joins callable names into a
 * dotted path. Each helper takes either a plain String, which it wraps in Attributes.Key.Json, or
 * a ready key.
 */
package ai.grazie.model.task.exec

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.attributes.AttributesBuilder
import ai.grazie.utils.json.JSON
import kotlin.reflect.KCallable

@Deprecated("A subject for removal in future releases.",
    ReplaceWith("ai.grazie.utils.data.DataHolderBuilder"),
)
/**
 * Uses only each callable's simple name, so passing callables named b and d yields "b.d".
 */
fun fqdn(vararg callables: KCallable<*>) =
    callables.joinToString(".") { it.name }

@Deprecated("A subject for removal in future releases.",
    ReplaceWith("ai.grazie.utils.data.DataHolderBuilder"),
)
public inline fun <reified T : Any> AttributesBuilder.obj(key: String, value: T): Unit =
    Attributes.Key.Json(key).fqdn.let { optJson(it, JSON.Default.string(value)) }

@Deprecated("A subject for removal in future releases.",
    ReplaceWith("ai.grazie.utils.data.DataHolderBuilder"),
)
public inline fun <reified T : Any> AttributesBuilder.obj(key: Attributes.Key.Json, value: T): Unit =
    key.fqdn.let { json(it, JSON.Default.string(value)) }

@Deprecated("A subject for removal in future releases.",
    ReplaceWith("ai.grazie.utils.data.DataHolderBuilder"),
)
/**
 * A null value is passed to optJson as null and is never serialized.
 */
public inline fun <reified T> AttributesBuilder.optObj(key: String, value: T?): Unit =
    Attributes.Key.Json(key).fqdn.let { optJson(it, if (value != null) JSON.Default.string(value) else null) }

@Deprecated("A subject for removal in future releases.",
    ReplaceWith("ai.grazie.utils.data.DataHolderBuilder"),
)
public inline fun <reified T> AttributesBuilder.optObj(key: Attributes.Key.Json, value: T?): Unit =
    key.fqdn.let { optJson(it, if (value != null) JSON.Default.string(value) else null) }
