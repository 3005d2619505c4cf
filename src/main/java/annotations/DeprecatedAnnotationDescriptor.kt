/*
 * Describes a Java deprecation annotation as a Kotlin `deprecated` annotation. Its only value
 * argument is a fixed message, and it ignores the Java annotation's own arguments.
 */
package annotations

import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotation
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.StringValue
import storage.getValue

class DeprecatedAnnotationDescriptor(
        javaAnnotation: JavaAnnotation,
        c: LazyJavaResolverContext) : LazyAnnotationDescriptor(c, javaAnnotation, StandardNames.FqNames.deprecated) {

    /**
     * Built once per descriptor by the storage manager on first read. Every instance reports the
     * same single-entry map.
     */
    private val deprecatedArguments: Map<Name, ConstantValue<*>> by c.components.storageManager.createLazyValue(DeprecatedArgumentsLazy)

    override fun getAllValueArguments(): Map<Name, ConstantValue<*>> = deprecatedArguments

    /**
     * A singleton object, so all descriptors share one producer function but each keeps its own
     * lazy value.
     */
    private object DeprecatedArgumentsLazy : () -> Map<Name, ConstantValue<*>> {
        override fun invoke(): Map<Name, ConstantValue<*>> {
            return mapOf(JvmAnnotationNames.DEPRECATED_ANNOTATION_MESSAGE to StringValue("Deprecated in Java"))
        }
    }

}
