/*
 * A descriptor key that can also supply a SimpleType.
 */
package descriptor

import kotlin.reflect.jvm.internal.impl.types.SimpleType

interface TypeProvider: DescriptorKey {
    fun getProvidedType(): SimpleType
}
