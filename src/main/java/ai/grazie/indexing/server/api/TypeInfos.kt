package ai.grazie.indexing.server.api

import ai.grazie.model.cloud.TypeInfo
import kotlin.reflect.typeOf

/** The [TypeInfo] of [T]. */
inline fun <reified T : Any> typeInfo(): TypeInfo<T> = TypeInfo(typeOf<T>(), T::class)
