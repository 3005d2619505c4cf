// Stand-in for the video SDK's media layer of a concatenated track (its renderer is not in the tree): one clip,
// from an asset, fitted into the composition.
package com.lansosdk.box;

public class MediaLayer2 extends LSOLayer {
    public MediaLayer2(LSOAsset asset, int compWidth, int compHeight) {
        super(asset, compWidth, compHeight);
    }
}
