/*
 * Tests whether a Kotlin type is a SimpleType.
 */
package app.prironia

import kotlin.jvm.internal.Lambda
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.SimpleType

object SimpleTypePredicate : Lambda<Boolean>(1), Function1<KotlinType, Boolean> {

    /**
     * Any other KotlinType implementation yields false.
     */
    public override operator fun invoke(it : KotlinType) : Boolean = it is SimpleType
}
