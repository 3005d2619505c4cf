package app.prironia

import kotlin.jvm.internal.Lambda

internal class ArrayElementGetter(
    val computedResult :
        Array<QualifierKind>
) : Lambda<QualifierKind>(1), Function1<Int, QualifierKind> {

    public override operator fun invoke(index : Int) : QualifierKind =
        if (index in 0 ..  computedResult.lastIndex) {
                computedResult[index]
            } else {
                QualifierKind.NONE
            }
}
