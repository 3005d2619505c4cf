package app.prironia

import descriptors.TypeParameterDescriptor
import enummap.QualifierMap
import types.SimpleKotlinType

/**
 * All four fields take part in equality, hashCode and copy.
 */
internal data class TypeAndDefaultQualifiers(
    val type : SimpleKotlinType,
    val defaultQualifiers : QualifierMap?,
    val typeParameterForArgument : TypeParameterDescriptor?,
    val isFromStarProjection : Boolean
)
