package app.prironia

import descriptors.CallableDescriptor
import kotlin.jvm.internal.Lambda
import types.SimpleKotlinType

internal object ExtensionReceiverTypeGetter : Lambda<SimpleKotlinType>(1), Function1<CallableDescriptor, SimpleKotlinType> {

    /**
     * Throws NullPointerException when the descriptor has no extension receiver parameter.
     */
    override operator fun invoke(it : CallableDescriptor) : SimpleKotlinType = it.extensionReceiverParameter!!.type
}
