// Stand-in for the video SDK's logo (watermark) layer: a picture MediaLayer placed at a corner of the composition or a point (no renderer here).
package com.lansosdk.box;

import android.graphics.Bitmap;

public class LogoBitmapLayer extends MediaLayer {
    public final Bitmap bitmap;
    public LSOLayerPosition layerPosition;

    public LogoBitmapLayer(Bitmap bitmap) {
        super(4);
        this.bitmap = bitmap;
        bitmapSource = true;
        setupLayer(bitmap, bitmap.getWidth(), bitmap.getHeight(), Long.MAX_VALUE / 2);
    }

    @Override
    public void prepareLayer() {
        if (textureId == -1) {
            setTextureId(GlUtil.loadTexture(bitmap, -1, false));
        }
        super.prepareLayer();
    }

    /** Places the logo's centre at a corner or the centre of the composition. */
    public void setLayerPosition(LSOLayerPosition position) {
        this.layerPosition = position;
        float halfW = width / 2f;
        float halfH = height / 2f;
        String name = position.name();
        float px = name.contains("LEFT") ? halfW : name.contains("RIGHT") ? padWidth - halfW : padWidth / 2f;
        float py = name.contains("TOP") ? halfH : name.contains("BOTTOM") ? padHeight - halfH : padHeight / 2f;
        setPosition(px, py);
    }

    @Override
    public void onRelease() {
        GlUtil.deleteTexture(textureId);
        super.onRelease();
    }
}
