// Stand-in for a helper class of the ads SDK (not served here) whose members are library helpers: Kotlin's closeFinally and Tink's AES-CMAC block helpers.
package com.google.android.gms.internal.ads;

import com.google.crypto.tink.mac.internal.AesUtil;

import java.io.Closeable;

public final class dr1 {
    private dr1() {
    }

    /** Closes {@code closeable}; a failure to close is added to {@code cause} when there is one. */
    public static void b(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }

    /** Pads a last block shorter than 16 bytes as AES-CMAC does (0x80, then zeros). */
    public static byte[] c(byte[] block) {
        return AesUtil.cmacPad(block);
    }

    /** Doubles a 16-byte block in GF(2^128), as AES-CMAC's subkey derivation does. */
    public static byte[] d(byte[] block) {
        return AesUtil.dbl(block);
    }
}
