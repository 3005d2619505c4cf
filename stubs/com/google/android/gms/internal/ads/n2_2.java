// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): the id and size of a RIFF chunk (WAV ChunkHeader).
package com.google.android.gms.internal.ads;

import java.io.IOException;


public final class n2_2 {
    /** The chunk's four-character id as a big-endian int. */
    public final int a;
    /** The size of the chunk's data in bytes. */
    public final long b;

    public n2_2(int id, long size) {
        this.a = id;
        this.b = size;
    }

    /** Peeks the next chunk header of {@code input}, using {@code scratch} (8 bytes or more). */
    public static n2_2 a(z82 input, qe_2 scratch) throws IOException {
        ((u82) input).i(scratch.b, 0, 8, false);
        scratch.f(0);
        int id = scratch.m();
        long size = scratch.v();
        return new n2_2(id, size);
    }
}
