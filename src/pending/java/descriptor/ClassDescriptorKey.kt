package descriptor

import kk.c0_2
import wi.e_2

open class ClassDescriptorKey(@JvmField val classDescriptor: e_2, other: ClassDescriptorKey?)
    : DescriptorKey, DescriptorProvider {

    @JvmField
    val declarationDescriptor: e_2 = classDescriptor

    override fun getType(): c0_2 {
        return classDescriptor.t()
    }

    /**
     * Equality, like hashCode, depends only on classDescriptor, so keys wrapping equal descriptors
     * are interchangeable as map keys.
     */
    override fun equals(o: Any?): Boolean {
        val that = o as? ClassDescriptorKey
        return classDescriptor == that?.classDescriptor
    }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    final override fun getDescriptor(): e_2 {
        return classDescriptor
    }

    override fun toString(): String {
        return "Class{" + classDescriptor.t() + "}"
    }
}
