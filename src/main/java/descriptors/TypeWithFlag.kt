/*
 * Pairs a simple Kotlin type with a boolean flag.
 */
package descriptors

import kotlin.reflect.jvm.internal.impl.types.SimpleType

class TypeWithFlag(val type: SimpleType, val flag: Boolean)
