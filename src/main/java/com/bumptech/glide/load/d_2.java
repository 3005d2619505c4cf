/*
 * Detects an image's type or orientation by offering one stream to each parser in list order and
 * returning the first definite answer. Both methods mark the stream, let a parser read, then
 * rewind it, so every parser starts at the same byte. A stream that cannot mark is wrapped in a
 * RecyclableBufferedInputStream first. A null stream or an empty parser list gives UNKNOWN or -1.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class d_2 {
    public static ImageHeaderParser.ImageType b(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // The mark is kept for 5 * 1024 * 1024 = 5,242,880 bytes; a parser reading further than
        // that may make the reset fail.
        is.mark(5 * 1024 * 1024);
        ImageHeaderParser.ImageType imageType;
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                imageType = parser.getType(is);
            } finally {
                // Resetting in finally rewinds the stream even when a parser throws, before the
                // exception propagates.
                is.reset();
            }
            if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                return imageType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Works like b, with -1 meaning that no parser could tell the orientation.
     */
    public static int a(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return -1;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        is.mark(5 * 1024 * 1024);
        int orientation;
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                orientation = parser.getOrientation(is, byteArrayPool);
            } finally {
                is.reset();
            }
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }
}
