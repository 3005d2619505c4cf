package descriptor

import wi.e_2

/**
 * A descriptor key that can also return its e_2 descriptor.
 */
interface DescriptorProvider: DescriptorKey {

    fun getDescriptor(): e_2
}
