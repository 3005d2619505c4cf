package annotations

import kotlin.reflect.jvm.internal.impl.name.FqName

/**
 * Names the annotation that an enhanced type carries, by its fully qualified name.
 */
class AnnotationFq(val fqName: FqName)
