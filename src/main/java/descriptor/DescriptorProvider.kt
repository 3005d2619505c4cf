package descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor

/**
 * A descriptor key that can also return its ClassDescriptor descriptor.
 */
interface DescriptorProvider: DescriptorKey {

    fun getDescriptor(): ClassDescriptor
}
