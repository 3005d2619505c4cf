/*
 * Builds a Java property descriptor for a class from a getter function, an optional setter and an
 * existing property descriptor.
 */
package descriptors

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationsImpl
import kotlin.reflect.jvm.internal.impl.load.java.descriptors.JavaPropertyDescriptor

/**
 * Modality, visibility and source come from the getter, and the name comes from the property. The
 * var flag is set only when a setter is given, and annotations start empty.
 */
class ConstructorDescriptorImpl(
    ownerDescriptor: ClassDescriptor,
    getterMethod: SimpleFunctionDescriptor,
    setterMethod: SimpleFunctionDescriptor?,
    property: PropertyDescriptor
) : JavaPropertyDescriptor(
    ownerDescriptor,
    AnnotationsImpl(emptyList()),
    getterMethod.modality,
    getterMethod.visibility,
    setterMethod != null,
    property.name,
    getterMethod.source,
    null,
    CallableMemberDescriptor.Kind.DECLARATION,
    false,
    null
)
