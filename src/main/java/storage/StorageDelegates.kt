package storage

import kotlin.reflect.KProperty
import kotlin.reflect.jvm.internal.impl.storage.NotNullLazyValue

/**
 * Lets a lazy value of the storage manager back a property with `by`: the value is computed on
 * first read and kept by the lazy value itself.
 */
operator fun <T : Any> NotNullLazyValue<T>.getValue(thisRef: Any?, property: KProperty<*>): T = invoke()
