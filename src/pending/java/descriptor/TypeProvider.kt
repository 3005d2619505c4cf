package descriptor

import kk.c0_2

/**
 * A descriptor key that can also report the type it provides.
 */
interface TypeProvider: DescriptorKey {
    fun getProvidedType(): c0_2
}
