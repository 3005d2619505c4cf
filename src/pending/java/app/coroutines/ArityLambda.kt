package app.coroutines

import hi.f_2
import hi.w_2
import yh.d_2

/**
 * 抽象类 [RestrictedContinuation] 用于 lambdas 实现具体的 [hi.f_2] 接口.
 * @property arity Int
 */
abstract class ArityLambda(public override val arity: Int, completion: d_2<Any?>?) :
    RestrictedContinuation(completion), f_2<Any?> {
    /**
     * With a null completion the instance is a lambda, so toString takes the w_2 branch.
     */
    public constructor(arity: Int) : this(arity, null)

    public override fun toString(): String =
        if (completion == null)
            w_2.a.f(this) // this is lambda
        else
            super.toString() // this is continuation
}
