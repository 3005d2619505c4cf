// Stand-in for androidx.renderscript.Element (the RenderScript support library is not served here): the pixel format of an allocation; only 8-bit RGBA is used.
package androidx.renderscript;

public class Element {
    private static final Element U8_4 = new Element();

    private Element() {
    }

    /** Four 8-bit channels per pixel. */
    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
