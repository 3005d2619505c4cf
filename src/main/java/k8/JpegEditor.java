package k8;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the EXIF metadata (the APP1 segment) of a source JPEG onto a newly encoded bitmap, with
 * some tags set to new values: the orientation, and the pixel width and height.
 */
public class JpegEditor {

    public static final int TAG_ORIENTATION = 0x0112;
    public static final int TAG_WIDTH = 0xA002;
    public static final int TAG_HEIGHT = 0xA003;

    private static final int TAG_EXIF_IFD = 0x8769;

    private final int quality;
    private byte[] exif;
    private final List<JpegSegment> segments = new ArrayList<>();

    public JpegEditor(int quality) {
        this.quality = quality;
    }

    /** Reads the source JPEG up to its image data and keeps its EXIF segment, if it has one. */
    public void load(InputStream in) throws IOException {
        try {
            if (in.read() != 0xFF || in.read() != 0xD8) {
                throw new IOException("not a JPEG");
            }
            while (true) {
                int marker = nextMarker(in);
                if (marker == 0xD9 || marker == 0xDA || marker < 0) {
                    return;
                }
                int length = (readByte(in) << 8) | readByte(in);
                byte[] data = readFully(in, length - 2);
                if (marker == 0xE1 && data.length > 6 && data[0] == 'E' && data[1] == 'x' && data[2] == 'i' && data[3] == 'f') {
                    exif = data;
                    return;
                }
            }
        } finally {
            in.close();
        }
    }

    public JpegSegment getSegment(int tag, int value) {
        return new JpegSegment(tag, value);
    }

    public void addSegment(JpegSegment segment) {
        segments.add(segment);
    }

    /** Encodes bitmap as JPEG at the quality given and writes it with the source's EXIF segment, patched. */
    public void writeBitmap(Bitmap bitmap, OutputStream out) throws IOException {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, encoded);
        byte[] jpeg = encoded.toByteArray();
        if (exif == null || jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            out.write(jpeg);
            return;
        }
        byte[] app1 = exif.clone();
        for (JpegSegment segment : segments) {
            patch(app1, segment);
        }
        out.write(0xFF);
        out.write(0xD8);
        out.write(0xFF);
        out.write(0xE1);
        int length = app1.length + 2;
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.write(app1);
        // The encoder's own APP0/APP1 segments are dropped; everything from its first other
        // segment on is written unchanged.
        int pos = 2;
        while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xFF) == 0xFF) {
            int marker = jpeg[pos + 1] & 0xFF;
            if (marker != 0xE0 && marker != 0xE1) {
                break;
            }
            pos += 2 + (((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF));
        }
        out.write(jpeg, pos, jpeg.length - pos);
    }

    /** Sets the tag's value in IFD0 or the EXIF IFD where the tag is present; TIFF data starts at 6. */
    private static void patch(byte[] app1, JpegSegment segment) {
        final int base = 6;
        if (app1.length < base + 8) return;
        boolean little = app1[base] == 'I';
        int ifd0 = readInt(app1, base + 4, little, 4);
        int exifIfd = patchIfd(app1, base, base + ifd0, little, segment);
        if (exifIfd > 0) {
            patchIfd(app1, base, base + exifIfd, little, segment);
        }
    }

    /** Patches segment's tag in the IFD at offset; returns the EXIF IFD's offset named there, or 0. */
    private static int patchIfd(byte[] data, int base, int offset, boolean little, JpegSegment segment) {
        if (offset < base || offset + 2 > data.length) return 0;
        int count = readInt(data, offset, little, 2);
        int exifIfd = 0;
        for (int i = 0; i < count; i++) {
            int entry = offset + 2 + i * 12;
            if (entry + 12 > data.length) break;
            int tag = readInt(data, entry, little, 2);
            int type = readInt(data, entry + 2, little, 2);
            if (tag == TAG_EXIF_IFD) {
                exifIfd = readInt(data, entry + 8, little, 4);
            }
            if (tag == segment.tag) {
                if (type == 3) {
                    writeInt(data, entry + 8, little, 2, segment.value);
                } else if (type == 4) {
                    writeInt(data, entry + 8, little, 4, segment.value);
                }
            }
        }
        return exifIfd;
    }

    private static int readInt(byte[] data, int offset, boolean little, int size) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            int b = data[offset + (little ? size - 1 - i : i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    private static void writeInt(byte[] data, int offset, boolean little, int size, int value) {
        for (int i = 0; i < size; i++) {
            int shift = 8 * (little ? i : size - 1 - i);
            data[offset + i] = (byte) (value >> shift);
        }
    }

    private static int nextMarker(InputStream in) throws IOException {
        int b = in.read();
        while (b != -1 && b != 0xFF) {
            b = in.read();
        }
        while (b == 0xFF) {
            b = in.read();
        }
        return b;
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) throw new IOException("truncated JPEG");
        return b;
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[Math.max(0, length)];
        int read = 0;
        while (read < data.length) {
            int n = in.read(data, read, data.length - read);
            if (n < 0) throw new IOException("truncated JPEG");
            read += n;
        }
        return data;
    }
}
