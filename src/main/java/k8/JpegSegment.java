package k8;

/** A value to put into one EXIF tag of the copied metadata. */
public class JpegSegment {
    public final int tag;
    public final int value;

    public JpegSegment(int tag, int value) {
        this.tag = tag;
        this.value = value;
    }
}
