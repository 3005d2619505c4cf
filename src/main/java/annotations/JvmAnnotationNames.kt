package annotations

import kotlin.reflect.jvm.internal.impl.name.Name

/**
 * Names of the Java annotation arguments that the annotation descriptors here fill in.
 */
object JvmAnnotationNames {
    /** The argument of @Deprecated that holds its message. */
    @JvmField
    val DEPRECATED_ANNOTATION_MESSAGE: Name = Name.identifier("message")
}
