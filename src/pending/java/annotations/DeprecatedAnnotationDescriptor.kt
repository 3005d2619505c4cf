package annotations

import resolve.LazyContext
import structure.JavaAnnotation
import storage.getValue
import names.Name
import builtins.BuiltinNames
import constants.ConstantValue
import constants.StringValue

class DeprecatedAnnotationDescriptor(
        javaAnnotation: JavaAnnotation,
        c: LazyContext) : LazyAnnotationDescriptor(c, javaAnnotation, BuiltinNames.FqNames.deprecated) {

    /**
     * A fixed message, whatever the Java annotation holds, built once on first access.
     */
    override val allValueArguments: Map<Name, ConstantValue<*>> by c.components.storageManager.createLazyValue(DeprecatedArgumentsLazy)

    private object DeprecatedArgumentsLazy : () -> Map<Name, ConstantValue<*>> {
        override fun invoke(): Map<Name, ConstantValue<*>> {
            return mapOf(JvmAnnotationNames.DEPRECATED_ANNOTATION_MESSAGE to StringValue("Deprecated in Java"))
        }
    }

}
