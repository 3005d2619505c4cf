// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an immutable byte string (as protobuf's ByteString).
package com.google.android.gms.internal.ads;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;


public final class dt1 {
    private final byte[] bytes;

    private dt1(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Reads all of {@code stream}. */
    public static dt1 zzy(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = stream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new dt1(out.toByteArray());
    }

    /** A copy of the bytes. */
    public byte[] zzE() {
        return bytes.clone();
    }
}
