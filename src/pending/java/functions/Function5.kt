package functions

import uh.a_2

/** A function that takes 5 arguments. */
public interface Function5<P1, P2, P3, P4, P5, R> : a_2<R> {
    /** Invokes the function with the specified arguments. */
    public operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4, p5: P5): R
}
