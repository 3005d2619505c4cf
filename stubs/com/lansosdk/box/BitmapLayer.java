// Stand-in for the video SDK's picture layer (its renderer is not in the tree): shows a picture as a GL texture.
package com.lansosdk.box;

import android.graphics.Bitmap;

import app.filters.ShaderFilter;

public class BitmapLayer extends Layer {
    private final AssetSource source;
    /** Drawn by the AE render runnable. */
    public boolean aeMode;
    /** Pictures shown in turn, each for frameUs (looping when cycle), in place of the one source. */
    private java.util.List<Bitmap> frames;
    private long frameUs;
    private boolean cycle;
    private int shownIndex = -1;

    public BitmapLayer(AssetSource source) {
        this(source, 3);
    }

    public BitmapLayer(Bitmap bitmap) {
        this(new AssetSource(bitmap));
    }

    /** A pad picture layer on a pad of padWidth x padHeight; filter (may be null) is its first filter. */
    public BitmapLayer(Bitmap bitmap, int padWidth, int padHeight, ShaderFilter filter, DrawPadUpdateMode mode) {
        this(new AssetSource(bitmap));
        setPadSize(padWidth, padHeight);
        if (filter != null) {
            addFilter(filter);
        }
    }

    /** Pictures shown in turn, each frameUs long; after the last one they start again when cycle, else it stays. */
    public BitmapLayer(java.util.ArrayList<Bitmap> bitmaps, long frameUs, boolean cycle) {
        this(new AssetSource(bitmaps.get(0)));
        this.frames = bitmaps;
        this.frameUs = Math.max(1, frameUs);
        this.cycle = cycle;
    }

    /** Uploads the picture for the frame time when it changes. */
    @Override
    public void onUpdateFrame() {
        if (frames == null) {
            return;
        }
        long n = currentPtsUs / frameUs;
        int index = (int) (cycle ? n % frames.size() : Math.min(n, frames.size() - 1));
        if (index != shownIndex && !frames.get(index).isRecycled()) {
            shownIndex = index;
            textureId = GlUtil.loadTexture(frames.get(index), textureId, false);
        }
    }

    BitmapLayer(AssetSource source, int type) {
        super(type);
        this.source = source;
        setSource(source.path, source.bitmap.getWidth(), source.bitmap.getHeight(), Long.MAX_VALUE);
    }

    @Override
    public int start() {
        super.start();
        if (textureId == -1 && source.isValid()) {
            textureId = GlUtil.loadTexture(source.bitmap, -1, false);
        }
        return 0;
    }
}
