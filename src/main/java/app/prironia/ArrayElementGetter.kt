/*
 * Maps an index to the qualifiers stored at that position in an array.
 */
package app.prironia

import kotlin.jvm.internal.Lambda
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.JavaTypeQualifiers

internal class ArrayElementGetter(
    val computedResult :
        Array<JavaTypeQualifiers>
) : Lambda<JavaTypeQualifiers>(1), Function1<Int, JavaTypeQualifiers> {

    /**
     * Negative or too-large indexes, e.g. 3 on a three-element array, yield qualifiers with all
     * fields null or false.
     */
    public override operator fun invoke(index : Int) : JavaTypeQualifiers =
        if (index in 0 ..  computedResult.lastIndex) {
                computedResult[index]
            } else {
                JavaTypeQualifiers(null, null, false, false)
            }
}
