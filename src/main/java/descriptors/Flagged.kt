/*
 * An annotation descriptor that also reports a boolean availability flag.
 */
package descriptors

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor

interface Flagged : AnnotationDescriptor {
    val isAvailable: Boolean
}
