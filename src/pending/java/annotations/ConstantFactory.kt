package annotations

import structure.JavaField
import declarations.PropertyDescriptor
import constants.ConstantValue

interface ConstantFactory {
    /**
     * Null means the field yields no constant.
     */
    fun create(field: JavaField, descriptor: PropertyDescriptor): ConstantValue<*>?

    class NullConstantFactory: ConstantFactory {
        override fun create(field: JavaField, descriptor: PropertyDescriptor): ConstantValue<*>? {
            return null
        }

        companion object {
            /**
             * One shared instance serves every caller, since the factory holds no state.
             */
            val instance = NullConstantFactory()
        }
    }
}
