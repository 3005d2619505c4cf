package app.prironia

import descriptors.CallableDescriptor
import kotlin.jvm.internal.Lambda
import types.SimpleKotlinType

internal object ReturnTypeGetter : Lambda<SimpleKotlinType>(1), Function1<CallableDescriptor, SimpleKotlinType> {

    /**
     * Throws NullPointerException when the descriptor's return type is null.
     */
    override operator fun invoke(it : CallableDescriptor) : SimpleKotlinType = it.returnType!!
}
