package descriptor

import kotlin.reflect.jvm.internal.impl.types.KotlinType

/**
 * A key for a descriptor that stands for a value of some type.
 */
interface DescriptorKey {
    fun getType(): KotlinType
}
