package annotations

import descriptors.Flagged
import resolve.LazyContext
import types.DefaultKotlinType
import types.SimpleKotlinType
import structure.JavaAnnotation
import structure.JavaAnnotationArgument
import storage.getValue
import names.FqName
import names.Name
import declarations.SourceElement
import annotationmodel.MediaTimeUtil
import constants.ConstantValue

/**
 * Holds no value arguments, and its type resolves lazily from fqName among the built-ins.
 */
open class LazyAnnotationDescriptor(
        c: LazyContext,
        javaAnnotation: JavaAnnotation?,
        private val fqName: FqName
) : MediaTimeUtil, Flagged {

    override fun getFqName(): FqName {
        return fqName
    }

    /**
     * Without a Java annotation the source is NO_SOURCE.
     */
    private val source: SourceElement = if (javaAnnotation == null) SourceElement.NO_SOURCE else c.components.sourceElementFactory.source(javaAnnotation)

    override fun getSource(): SourceElement? {
        return source
    }

    override val type: SimpleKotlinType by c.components.storageManager.createLazyValue(DefaultTypeLazy(c))

    private inner class DefaultTypeLazy(private val c: LazyContext) : () -> DefaultKotlinType {
        override fun invoke(): DefaultKotlinType {
            return c.components.module.builtIns.getBuiltInClassByFqName(fqName).defaultType
        }
    }

    override val allValueArguments: Map<Name, ConstantValue<*>>
        get() = emptyMap()

    override val isAvailable: Boolean
    val annotationClass: JavaAnnotationArgument?
    init {
        // The first argument, or null when there are no arguments or no annotation.
        this.annotationClass = if (javaAnnotation == null) null else javaAnnotation.arguments.firstOrNull()
        // Always false without a Java annotation.
        this.isAvailable = (javaAnnotation != null) && javaAnnotation.isAvailable

    }

}
