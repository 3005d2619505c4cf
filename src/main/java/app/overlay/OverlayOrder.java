/*
 * Comparator whose mode chooses the ordering: modes 0, 1 and 2 sort ImageOverlay, TextOverlay or
 * VLogAsset items ascending by startTime. The p32 constructor sets mode 3, which compares through
 * the source's f_6 result. The mode must match the element type of the list being sorted, because
 * compare casts each element without a check.
 */
package app.overlay;

import com.google.android.gms.internal.ads.p32;
import com.google.android.gms.internal.ads.q32;

import vlog.VLogAsset;

import java.util.Comparator;
import java.util.regex.Pattern;

final public class OverlayOrder implements Comparator {
    public final int mode;
    public Object source;

    /**
     * Every branch stores the same object, so mode only affects compare.
     */
    public OverlayOrder(AexMetadata imageOverlays, int mode) {
        this.mode = mode;

        switch (mode) {
            default:
                source = imageOverlays;
                break;
            case 1:
                source = imageOverlays;
                break;
            case 2:
                source = imageOverlays;
                break;
        }
    }

    public OverlayOrder(p32 imageOverlays) {
        this.mode = 3;
        this.source = imageOverlays;
    }

    @Override
    final public int compare(Object a, Object b) {
        switch (mode) {
            case 0:
                // Float.compare gives ascending startTime order and places NaN after all numbers.
                return Float.compare(((ImageOverlay) a).startTime, ((ImageOverlay) b).startTime);
            case 1:
                return Float.compare(((TextOverlay) a).startTime, ((TextOverlay) b).startTime);
            case 2:
                return Float.compare(((VLogAsset) a).startTime, ((VLogAsset) b).startTime);
            default:
                p32 floatValIn = (p32) source;
                Pattern pattern = q32.a;
                // Subtracting a's value from b's gives descending order; for example f_6(a)=2 and
                // f_6(b)=5 return 3, so a sorts after b.
                return floatValIn.f_6(b) - floatValIn.f_6(a);
        }
    }

}
