// Stand-in for the video SDK's minified picture segmenter: decodes its picture and hands it to the BitmapSegmenter that listens (no matting model here: the picture passes whole).
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.internal.ads.gd0;

import media.frame.BitmapSegmenter;

public class z_2 {
    public final Bitmap source;
    public final String path;
    public gd0 listener;
    public Bitmap result;

    public z_2(Bitmap source, String path) {
        this.source = source;
        this.path = path;
    }

    public void a(gd0 listener) {
        this.listener = listener;
    }

    /** Decodes the picture (the given bitmap, else the file). */
    public void a() {
        if (source != null) {
            result = source.copy(Bitmap.Config.ARGB_8888, false);
        } else if (path != null) {
            result = BitmapFactory.decodeFile(path);
        }
    }

    /** Hands the decoded picture to the listener's segmenter. */
    public void b() {
        if (listener != null && listener.b instanceof BitmapSegmenter) {
            ((BitmapSegmenter) listener.b).segmentBitmap = result;
        }
    }

    /** Releases: the segmenter keeps the picture it was handed. */
    public void c() {
        listener = null;
        result = null;
    }
}
