/*
 * Wraps the JVM enhanced-nullability and enhanced-mutability annotation names in AnnotationFq,
 * once each, as shared constants.
 */
package app.prironia

import annotations.AnnotationFq
import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames

object EnhancementAnnotations {

    val NULLABILITY_ANNOTATION : AnnotationFq = AnnotationFq(JvmAnnotationNames.ENHANCED_NULLABILITY_ANNOTATION)

    val MUTABILITY_ANNOTATION : AnnotationFq = AnnotationFq(JvmAnnotationNames.ENHANCED_MUTABILITY_ANNOTATION)
}
