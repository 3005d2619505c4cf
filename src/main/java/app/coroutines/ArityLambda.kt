package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * 抽象类 [RestrictedContinuation] 用于 lambdas 实现具体的 [FunctionBase] 接口.
 * @property arity Int
 */
abstract class ArityLambda(public override val arity: Int, completion: Continuation<Any?>?) :
    RestrictedContinuation(completion), FunctionBase<Any?> {
    /**
     * With a null completion the instance is a lambda, so toString renders it as a lambda.
     */
    public constructor(arity: Int) : this(arity, null)

    public override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this) // this is lambda
        else
            super.toString() // this is continuation
}
