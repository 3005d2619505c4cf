/*
 * Reads the extension receiver type from a callable descriptor.
 */
package app.prironia

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor
import kotlin.jvm.internal.Lambda
import kotlin.reflect.jvm.internal.impl.types.KotlinType

internal object ExtensionReceiverTypeGetter : Lambda<KotlinType>(1), Function1<CallableDescriptor, KotlinType> {

    /**
     * The !! throws NullPointerException for a callable that has no extension receiver.
     */
    override operator fun invoke(it : CallableDescriptor) : KotlinType = it.extensionReceiverParameter!!.type
}
