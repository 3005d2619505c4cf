// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): a byte array read from a position (ParsableByteArray).
package com.google.android.gms.internal.ads;


public final class qe_2 {
    /** The bytes. */
    public byte[] b;
    /** The read position. */
    public int c;
    /** How many bytes are valid. */
    public int d;

    /** An array of {@code limit} zero bytes; {@code variant} picks nothing more. */
    public qe_2(int limit, int variant) {
        this.b = new byte[limit];
        this.d = limit;
    }

    /** Reads {@code data}, of which {@code limit} bytes are valid. */
    public qe_2(byte[] data, int limit) {
        this.b = data;
        this.d = limit;
    }

    /** The read position. */
    public int k() {
        return c;
    }

    /** Sets how many bytes are valid. */
    public void e(int limit) {
        if (limit < 0 || limit > b.length) {
            throw new IllegalArgumentException("limit " + limit + " outside 0.." + b.length);
        }
        d = limit;
    }

    /** Moves the read position. */
    public void f(int position) {
        if (position < 0 || position > d) {
            throw new IllegalArgumentException("position " + position + " outside 0.." + d);
        }
        c = position;
    }

    /** Skips {@code count} bytes. */
    public void g(int count) {
        f(c + count);
    }

    /** Bytes left to read. */
    public int i() {
        return d - c;
    }

    /** Reads a big-endian signed 32-bit int. */
    public int m() {
        return (b[c++] & 0xFF) << 24 | (b[c++] & 0xFF) << 16 | (b[c++] & 0xFF) << 8 | (b[c++] & 0xFF);
    }

    /** Reads a little-endian signed 32-bit int. */
    public int p() {
        return (b[c++] & 0xFF) | (b[c++] & 0xFF) << 8 | (b[c++] & 0xFF) << 16 | (b[c++] & 0xFF) << 24;
    }

    /** Reads a little-endian unsigned 16-bit value. */
    public int q() {
        return (b[c++] & 0xFF) | (b[c++] & 0xFF) << 8;
    }

    /** Reads a synchsafe 32-bit int (7 bits a byte), as ID3 sizes are stored. */
    public int r() {
        int b1 = s();
        int b2 = s();
        int b3 = s();
        int b4 = s();
        return (b1 << 21) | (b2 << 14) | (b3 << 7) | b4;
    }

    /** Reads one unsigned byte. */
    public int s() {
        return b[c++] & 0xFF;
    }

    /** Reads a big-endian unsigned 24-bit value. */
    public int u() {
        return (b[c++] & 0xFF) << 16 | (b[c++] & 0xFF) << 8 | (b[c++] & 0xFF);
    }

    /** Reads a little-endian unsigned 32-bit value. */
    public long v() {
        return (b[c++] & 0xFFL) | (b[c++] & 0xFFL) << 8 | (b[c++] & 0xFFL) << 16 | (b[c++] & 0xFFL) << 24;
    }
}
