// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): the ID3 tag's frame steps (Id3Decoder's unsynchronisation, frame check and frame read).
package com.google.android.gms.internal.ads;

import java.util.Arrays;

public final class qa2 {
    private qa2() {
    }

    /**
     * Removes the unsynchronisation bytes (a 0x00 after each 0xFF) from the {@code length} bytes at
     * the read position, in place; returns the length left.
     */
    public static int d(qe_2 data, int length) {
        byte[] bytes = data.b;
        int start = data.c;
        for (int i = start; i + 1 < start + length; i++) {
            if ((bytes[i] & 0xFF) == 0xFF && bytes[i + 1] == 0) {
                System.arraycopy(bytes, i + 2, bytes, i + 1, start + length - i - 2);
                length--;
            }
        }
        return length;
    }

    /**
     * Whether the frames from the read position fit the data, their sizes read as
     * {@code majorVersion} writes them (with {@code unsignedSizes}, a version 4 size as a plain
     * int). The read position is kept.
     */
    public static boolean i(qe_2 data, int majorVersion, int frameHeaderSize, boolean unsignedSizes) {
        int start = data.c;
        try {
            while (data.i() >= frameHeaderSize) {
                long id = majorVersion >= 3 ? data.m() & 0xFFFFFFFFL : data.u();
                long size = frameSize(data, majorVersion, unsignedSizes);
                int flags = majorVersion >= 3 ? data.s() << 8 | data.s() : 0;
                if (id == 0 && size == 0 && flags == 0) {
                    return true;
                }
                if (size < 0 || size > data.i()) {
                    return false;
                }
                data.g((int) size);
            }
            return true;
        } finally {
            data.f(start);
        }
    }

    /**
     * Reads the frame at the read position and moves past it; null for padding, for a frame that
     * overruns the data, or for one that {@code predicate} leaves out.
     */
    public static zzzu e(int majorVersion, qe_2 data, boolean unsignedSizes, int frameHeaderSize, oa2 predicate) {
        int id0 = data.s();
        int id1 = data.s();
        int id2 = data.s();
        int id3 = majorVersion >= 3 ? data.s() : 0;
        long size = frameSize(data, majorVersion, unsignedSizes);
        int flags = majorVersion >= 3 ? data.s() << 8 | data.s() : 0;
        if ((id0 | id1 | id2 | id3 | flags) == 0 && size == 0 || size < 0 || size > data.i()) {
            data.f(data.d);
            return null;
        }
        int next = data.c + (int) size;
        if (predicate != null && !predicate.a(majorVersion, id0, id1, id2, id3)) {
            data.f(next);
            return null;
        }
        byte[] body = Arrays.copyOfRange(data.b, data.c, next);
        data.f(next);
        String id = majorVersion == 2
                ? new String(new char[] {(char) id0, (char) id1, (char) id2})
                : new String(new char[] {(char) id0, (char) id1, (char) id2, (char) id3});
        return new zzzu(id, body);
    }

    /** A frame's size: 24 bits in version 2, 32 in 3, synchsafe in 4 unless {@code unsignedSizes}; -1 if not synchsafe. */
    private static long frameSize(qe_2 data, int majorVersion, boolean unsignedSizes) {
        if (majorVersion == 2) {
            return data.u();
        }
        long size = data.m() & 0xFFFFFFFFL;
        if (majorVersion == 4 && !unsignedSizes) {
            if ((size & 0x80808080L) != 0) {
                return -1;
            }
            size = (size & 0x7F) | (size >> 8 & 0x7F) << 7 | (size >> 16 & 0x7F) << 14 | (size >> 24 & 0x7F) << 21;
        }
        return size;
    }
}
