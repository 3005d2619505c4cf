// Stand-in for the video SDK's GIF layer added over an AEx template: an LSOLayer of the GIF file at its time in the composition.
package com.lansosdk.box;

import android.content.Context;

public class GifOverlayLayer extends BitmapOverlayLayer {
    public final String gifPath;

    public GifOverlayLayer(String gifPath, Context context) {
        super(new AssetSource(gifPath), 3, context);
        this.gifPath = gifPath;
    }
}
