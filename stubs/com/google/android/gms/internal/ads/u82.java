// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): a media input over a stream, with a peek buffer (DefaultExtractorInput).
package com.google.android.gms.internal.ads;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;


public class u82 implements z82 {
    private final InputStream stream;
    private byte[] peekBuffer = new byte[0];
    /** Bytes read from the stream into the peek buffer. */
    private int peekLength;
    /** Where the next peek starts in the peek buffer. */
    private int peekPosition;

    public u82(InputStream stream) {
        this.stream = stream;
    }

    /**
     * Copies the next {@code length} unread bytes after the peek position into {@code target},
     * without consuming them. Returns false at the end of input when {@code allowEndOfInput} and
     * nothing was peeked; otherwise the end throws EOFException.
     */
    public boolean i(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException {
        int start = peekPosition;
        if (!n(length, allowEndOfInput)) {
            return false;
        }
        System.arraycopy(peekBuffer, start, target, offset, length);
        return true;
    }

    /** Moves the peek position {@code length} bytes on. */
    public boolean n(int length, boolean allowEndOfInput) throws IOException {
        if (!fill(peekPosition + length - peekLength, allowEndOfInput)) {
            return false;
        }
        peekPosition += length;
        return true;
    }

    /** Brings the peek position back to the start of the unread input. */
    @Override
    public void h() {
        peekPosition = 0;
    }

    private boolean fill(int length, boolean allowEndOfInput) throws IOException {
        if (length <= 0) {
            return true;
        }
        int needed = peekLength + length;
        if (peekBuffer.length < needed) {
            byte[] grown = new byte[Math.max(needed, peekBuffer.length * 2)];
            System.arraycopy(peekBuffer, 0, grown, 0, peekLength);
            peekBuffer = grown;
        }
        int read = 0;
        while (read < length) {
            int count = stream.read(peekBuffer, peekLength + read, length - read);
            if (count < 0) {
                if (allowEndOfInput && read == 0) {
                    return false;
                }
                throw new EOFException();
            }
            read += count;
        }
        peekLength = needed;
        return true;
    }
}
