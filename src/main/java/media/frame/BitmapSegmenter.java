/*
 * Keeps one shared segmenter that rebuilds its decoder and bitmap on demand and records the
 * bitmap's size scaled to a source size. release marks the segmenter released and drops the shared
 * instance. The next segment call on a released object tears down the old decoder and bitmap,
 * builds a new decoder and clears the flag. A pending processing flag is consumed first instead.
 */
package media.frame;

import android.graphics.Bitmap;

import com.google.android.gms.internal.ads.gd0;
import com.lansosdk.box.LSOLog;
import com.lansosdk.box.LSOObject;
import com.lansosdk.box.fO;
import com.lansosdk.box.gp;
import com.lansosdk.box.jx;
import com.lansosdk.box.z_2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BitmapSegmenter extends LSOObject {

    public static BitmapSegmenter instance;

    /**
     * Lazily creates the shared instance; release sets it back to null, so the next call makes a
     * fresh one.
     */
    public static BitmapSegmenter getInstance() {
        if (instance == null) {
            instance = new BitmapSegmenter();
        }
        return instance;
    }

    public int scaledWidth, scaledHeight;
    public int halfWidth, halfHeight;
    public int sourceWidth, sourceHeight;

    public Bitmap segmentBitmap;
    public z_2 decoder;

    /**
     * released also means a rebuild is due: segment only does its work while this is true.
     */
    public AtomicBoolean released = new AtomicBoolean(false);
    public AtomicBoolean processing = new AtomicBoolean(false);


    @Override
    public void release() {
        released.set(true);
        if (this.decoder != null) {
            decoder.c();
            decoder = null;
        }

        instance = null;
    }


    public final boolean segment(fO gl) {

        // A set processing flag is consumed and reported as success without touching the decoder.
        if (processing.get()) {
            processing.set(false);
            return true;
        } else if (!released.get()) {
            return false;
        }

        if (decoder != null) {
            decoder.c();
            decoder = null;
        }
        if (segmentBitmap != null && !segmentBitmap.isRecycled()) {
            segmentBitmap.recycle();
            segmentBitmap = null;
        }

        gl.a(0);
        try {

            segmentBitmap = null;
            decoder = new z_2(null, null);
            decoder.a(new gd0(this));
            decoder.a();
            decoder.b();

            // The scaled size comes from the bitmap's width and height together with the source
            // size. The half sizes use only the source, so a 1920 source width gives 960.
            gp scaledSize = jx.c(segmentBitmap.getWidth(), segmentBitmap.getHeight(), sourceWidth, sourceHeight);
            scaledWidth = (int) scaledSize.a;
            scaledHeight = (int) scaledSize.b;
            halfWidth = sourceWidth / 2;
            halfHeight = sourceHeight / 2;
        } catch (Exception e) {
            LSOLog.e("bitmap segment error. ", e);
        }
        released.set(false);
        return true;
    }



}
