/*
 * Picks the type of the parameter at the captured parameter's index from another callable.
 */
package app.prironia

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor
import kotlin.jvm.internal.Lambda
import kotlin.reflect.jvm.internal.impl.types.KotlinType

internal class ParameterTypeGetter(val parameter : ValueParameterDescriptor) : Lambda<KotlinType>(1),
    Function1<CallableDescriptor, KotlinType> {

    /**
     * Reuses only the index, so a callable with fewer parameters makes this throw
     * IndexOutOfBoundsException.
     */
    override operator fun invoke(it : CallableDescriptor) : KotlinType = it.valueParameters[parameter.index]
        .type
}
