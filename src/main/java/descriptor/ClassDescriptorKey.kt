/*
 * Wraps a ClassDescriptor as a map key whose equality and hash go only through the descriptor, so
 * two keys for one class match; it also returns the descriptor and its default type.
 */
package descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.types.SimpleType

open class ClassDescriptorKey(@JvmField val classDescriptor: ClassDescriptor, other: ClassDescriptorKey?)
    : DescriptorKey, DescriptorProvider {

    @JvmField
    val declarationDescriptor: ClassDescriptor = classDescriptor

    override fun getType(): SimpleType {
        return classDescriptor.defaultType
    }

    override fun equals(o: Any?): Boolean {
        val that = o as? ClassDescriptorKey
        // A null or foreign argument compares the descriptor with null, which gives false.
        return classDescriptor == that?.classDescriptor
    }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    final override fun getDescriptor(): ClassDescriptor {
        return classDescriptor
    }

    override fun toString(): String {
        return "Class{" + classDescriptor.defaultType + "}"
    }
}
