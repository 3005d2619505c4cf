/*
 * Holds an EnumMap from annotation-qualifier applicability types to Java default qualifiers as a
 * plain field.
 */
package enummap

import java.util.EnumMap
import kotlin.reflect.jvm.internal.impl.load.java.AnnotationQualifierApplicabilityType
import kotlin.reflect.jvm.internal.impl.load.java.JavaDefaultQualifiers

class EnumMapHolder(@JvmField val entries: EnumMap<AnnotationQualifierApplicabilityType, JavaDefaultQualifiers>)
