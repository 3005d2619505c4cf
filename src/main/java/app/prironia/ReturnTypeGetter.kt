/*
 * Reads a callable descriptor's return type.
 */
package app.prironia

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor
import kotlin.jvm.internal.Lambda
import kotlin.reflect.jvm.internal.impl.types.KotlinType

internal object ReturnTypeGetter : Lambda<KotlinType>(1), Function1<CallableDescriptor, KotlinType> {

    /**
     * The !! throws NullPointerException when the descriptor has no return type yet.
     */
    override operator fun invoke(it : CallableDescriptor) : KotlinType = it.returnType!!
}
