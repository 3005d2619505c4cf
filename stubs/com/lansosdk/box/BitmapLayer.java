// Stand-in for the video SDK's picture layer (its renderer is not in the tree): shows a picture as a GL texture.
package com.lansosdk.box;

public class BitmapLayer extends Layer {
    private final AssetSource source;

    public BitmapLayer(AssetSource source) {
        this(source, 3);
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
