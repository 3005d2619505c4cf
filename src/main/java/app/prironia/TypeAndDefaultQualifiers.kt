/*
 * Bundles a type with its default qualifiers, the type parameter it fills and whether it came from
 * a star projection. Equality compares all four fields.
 */
package app.prironia

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.JavaDefaultQualifiers
import kotlin.reflect.jvm.internal.impl.types.KotlinType

internal data class TypeAndDefaultQualifiers(
    val type : KotlinType,
    val defaultQualifiers : JavaDefaultQualifiers?,
    val typeParameterForArgument : TypeParameterDescriptor?,
    val isFromStarProjection : Boolean
)
