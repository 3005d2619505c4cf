// Stand-in for the video SDK's picture background layer (its renderer is not in the tree): a picture layer that
// green matting may key (layer type 12).
package com.lansosdk.box;

public final class ImageBackGroundLayer extends BitmapLayer {
    public ImageBackGroundLayer(AssetSource source) {
        super(source, 12);
    }
}
