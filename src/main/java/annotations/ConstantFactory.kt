/*
 * Turns a Java field and its property descriptor into a constant value, or null when none applies;
 * the nested factory always returns null.
 */
package annotations

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaField
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue

interface ConstantFactory {
    fun create(field: JavaField, descriptor: PropertyDescriptor): ConstantValue<*>?

    class NullConstantFactory: ConstantFactory {
        override fun create(field: JavaField, descriptor: PropertyDescriptor): ConstantValue<*>? {
            return null
        }

        companion object {
            /**
             * One shared instance serves every caller because the factory holds no state.
             */
            val instance = NullConstantFactory()
        }
    }
}
