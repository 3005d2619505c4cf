package app.util.crypto

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.security.GeneralSecurityException

/**
 * Utilities used by this package.
 */
object CryptoUtil {
    /**
     * Checks that the entry has non-null key and value. If either one of them is null this throws a
     * [NullPointerException].
     *
     * @param key the nullable entry key
     * @param value the nullable entry value
     */
    @JvmStatic
    fun requireNonNullEntry(key: kotlin.Any?, value: kotlin.Any?) {
        if (key == null) {
            throw NullPointerException("null key in entry: null=$value")
        } else if (value == null) {
            throw NullPointerException("null value in entry: $key=null")
        }
    }

    /**
     * Verifies that `a >= 0`; `b` names the value in the error message.
     */
    @JvmStatic
    fun requireNonNegative(a: Int, b: kotlin.String): Int {
        require(a >= 0) { b + " cannot be negative but was: " + a }
        return a
    }

    /**
     * Verifies that [MutableIterator.next] was called since the last call to
     * [MutableIterator.remove].
     *
     * @param canRemove the state of the iterator before this method was called
     */
    @JvmStatic
    fun checkRemoveCalled(canRemove: Boolean) {
        check(canRemove) { "no calls to next() since the last call to remove()" }
    }

    /**
     * Concatenates multiple byte arrays.
     *
     * @param bs the byte arrays to concatenate
     * @return the concatenated byte array
     */
    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun concatBytes(vararg bs: ByteArray): ByteArray {
        var totalLen = 0
        for (arr in bs) {
            // Compares before adding so the running total can never overflow Int; the subtraction
            // cannot underflow because sizes are never negative.
            if (totalLen > Int.MAX_VALUE - arr.size) {
                throw GeneralSecurityException("exceeded size limit")
            }
            totalLen += arr.size
        }
        // No arrays, or only empty ones, give an empty result.
        val res = ByteArray(totalLen)
        var pos = 0
        for (arr in bs) {
            System.arraycopy(arr, 0, res, pos, arr.size)
            pos += arr.size
        }
        return res
    }

    /**
     * Compares two byte arrays in non-leaking timing - to avoid timing attacks. Leaking the position
     * of the difference would lead to a very powerful timing attack.
     */
    @JvmStatic
    fun constantTimeEquals(a: ByteArray?, b: ByteArray?): Boolean {
        // Null on either side gives false, even when both are null.
        val isEqual = false
        if (a == null || b == null) {
            return isEqual
        }
        // Only a length mismatch ends early, so timing can reveal the lengths but not where the
        // bytes differ.
        if (a.size != b.size) {
            return isEqual
        }
        var c = 0
        for (i in a.indices) {
            // Every byte is visited; any differing bit leaves c nonzero, e.g. 0x0F xor 0x0E gives
            // 1.
            c = c or (a[i].toInt() xor b[i].toInt())
        }
        return c == 0
    }

    /**
     * Writes the XOR of the next [length] bytes of [x] and [y] into [output].
     */
    @JvmStatic
    fun xorBuffers(output: ByteBuffer, x: ByteBuffer, y: ByteBuffer, length: Int) {
        // All buffers are checked before writing, so a short buffer writes nothing; on success x,
        // y and output each advance by length.
        if (length < 0 || x.remaining() < length || y.remaining() < length || output.remaining() < length) {
            throw IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.")
        }
        for (i in 0 until length) {
            output.put((x.get().toInt() xor y.get().toInt()).toByte())
        }
    }

    /**
     * Returns the XOR of [length] bytes of [x] starting at [offsetX] and of [y] starting at [offsetY].
     */
    @JvmStatic
    fun xorRange(x: ByteArray, offsetX: Int, y: ByteArray, offsetY: Int, length: Int): ByteArray {
        // Written as size minus length so offset plus length cannot overflow, e.g. size 10 and
        // length 4 allow offsets up to 6.
        if (length < 0 || x.size - length < offsetX || y.size - length < offsetY) {
            throw IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.")
        }
        val res = ByteArray(length)
        for (i in 0 until length) {
            res[i] = (x[i + offsetX].toInt() xor y[i + offsetY].toInt()).toByte()
        }
        return res
    }

    /**
     * Returns the XOR of two byte arrays of the same length.
     */
    @JvmStatic
    fun xorArrays(x: ByteArray, y: ByteArray): ByteArray {
        if (x.size != y.size) {
            throw IllegalArgumentException("The lengths of x and y should match.")
        }
        return xorRange(x, 0, y, 0, x.size)
    }

}

/**
 * Invokes [block] at once and hands its result to [coroutine]; returns the unboxed state, or the
 * suspension marker while the block or the coroutine is not done.
 */
fun <T, R> invokeSuspending(
    coroutine: al.r_2<in T>,
    receiver: R,
    block: gi.p_2<in R, in yh.d_2<in T>, Any?>
): Any? {
    // A throwing block is wrapped in vk.v_2 and passed to coroutine.W like any other result.
    val result: Any? = try {
        block.invoke(receiver, coroutine)
    } catch (e: Throwable) {
        vk.v_2(e)
    }
    var outcome: Any? = zh.a_2.COROUTINE_SUSPENDED
    if (result !== outcome) {
        val state = coroutine.W(result)
        if (state !== vk.j1_2.b) {
            // A vk.v_2 state is thrown as its field a rather than returned.
            if (state is vk.v_2) {
                throw state.a
            }
            outcome = vk.j1_2.a(state)
        }
    }
    return outcome
}

/**
 * Rethrows this throwable if it is a fatal JVM error.
 */
fun Throwable.rethrowIfFatal() {
    // Any other throwable returns normally so the caller can handle it.
    when (this) {
        is VirtualMachineError, is ThreadDeath, is LinkageError -> throw this
    }
}

/**
 * Returns only the first match, or null when none matches.
 */
fun Array<Annotation>.findAnnotation(fqName: uj.c_2): cj.e_2? =
    firstOrNull { cj.d_2.a(d.j_2.r(d.j_2.m(it))).b() == fqName }?.let { cj.e_2(it) }

fun Array<Annotation>.getAnnotationList(): List<cj.e_2> =
    map { cj.e_2(it) }

val ni.k_2<*>.javaField: Field?
    get() = qi.k0_2.c(this)?.A()

val ni.g_2<*>.javaMethod: Method?
    get() = qi.k0_2.a(this)?.k()?.b() as? Method

fun ni.m_2.getJavaType(): Type {
    var t = (this as qi.y_2).e()
    // Fallbacks in order: hi.j_2's own e(), then ni.t_2.b(this, false).
    if (t == null) {
        if (this is hi.j_2) {
            t = (this as hi.j_2).e()
            if (t != null) {
                return t
            }
        }
        t = ni.t_2.b(this, false)
    }
    return t
}

fun nj.s_2.mapJvmDescriptor(
    classDescriptor: wi.e_2,
    jvmDescriptor: String
): String {
    val unsafeFqName = ak.a_2.g(classDescriptor).j()
    val classId = vi.c_2.a.g(unsafeFqName)
    // Without a classId, the internal name comes from df.i_2.f with nj.u_2.a.
    val internalName =
        if (classId == null) df.i_2.f(classDescriptor, nj.u_2.a)
        else bk.b_2.b(classId).e()
    return h(internalName, jvmDescriptor)
}
