/*
 * Describes an annotation identified by a fully qualified name. Its type is resolved lazily
 * through the context's storage manager, by looking up the built-in class with that name on first
 * access. A null Java annotation yields NO_SOURCE, a null annotationClass and isAvailable false.
 * Value arguments are empty here; subclasses override getAllValueArguments to supply them.
 */
package annotations

import descriptors.Flagged
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotation
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotationArgument
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import storage.getValue

open class LazyAnnotationDescriptor(
        c: LazyJavaResolverContext,
        javaAnnotation: JavaAnnotation?,
        private val fqName: FqName
) : AnnotationDescriptor, Flagged {

    override fun getFqName(): FqName {
        return fqName
    }

    /**
     * Computed eagerly in the constructor, unlike the type, which waits for its first request.
     */
    private val source: SourceElement = if (javaAnnotation == null) SourceElement.NO_SOURCE else c.components.sourceElementFactory.source(javaAnnotation)

    override fun getSource(): SourceElement {
        return source
    }

    /**
     * The built-in class lookup by fqName runs only on the first getType call and is cached after
     * that.
     */
    private val lazyType: KotlinType by c.components.storageManager.createLazyValue(DefaultTypeLazy(c))

    private inner class DefaultTypeLazy(private val c: LazyJavaResolverContext) : () -> SimpleType {
        override fun invoke(): SimpleType {
            return c.components.module.builtIns.getBuiltInClassByFqName(fqName).defaultType
        }
    }

    override fun getType(): KotlinType = lazyType

    override fun getAllValueArguments(): Map<Name, ConstantValue<*>> = emptyMap()

    final override val isAvailable: Boolean
    val annotationClass: JavaAnnotationArgument?
    init {
        // Takes only the first argument of the Java annotation; it is null when the annotation has
        // no arguments.
        this.annotationClass = if (javaAnnotation == null) null else javaAnnotation.arguments.firstOrNull()
        // True only when a Java annotation exists and is an IDE external annotation.
        this.isAvailable = (javaAnnotation != null) && javaAnnotation.isIdeExternalAnnotation

    }

}
