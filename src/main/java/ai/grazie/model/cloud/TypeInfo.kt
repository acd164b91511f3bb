package ai.grazie.model.cloud

import kotlin.reflect.KClass
import kotlin.reflect.KType

/** The full type of an endpoint's request or reply, with its class. */
class TypeInfo<T : Any>(val type: KType, val kClass: KClass<T>)
