package app.prironia

import descriptors.CallableDescriptor
import descriptors.ValueParameterDescriptor
import kotlin.jvm.internal.Lambda
import types.SimpleKotlinType

internal class ParameterTypeGetter(val parameter : ValueParameterDescriptor) : Lambda<SimpleKotlinType>(1),
    Function1<CallableDescriptor, SimpleKotlinType> {

    /**
     * Uses the stored parameter's index, so the descriptor passed in needs at least that many
     * value parameters.
     */
    override operator fun invoke(it : CallableDescriptor) : SimpleKotlinType = it.valueParameters[parameter.index]
        .type
}
