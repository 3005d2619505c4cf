// Stand-in for the video SDK's MV source (not in the tree): an MV colour video with its mask video, opened as the
// built MVAsset (frames decoded by ResourceHolder); a pair that can't be opened has no asset.
package com.lansosdk.box;

public class MVSource {
    final String colorPath;
    final String maskPath;
    /** The opened pair, null when it can't be read. */
    final MVAsset asset;

    public MVSource(String colorPath, String maskPath) {
        this.colorPath = colorPath;
        this.maskPath = maskPath;
        MVAsset opened = null;
        try {
            opened = new MVAsset(colorPath, maskPath);
        } catch (Exception e) {
            LSOLog.e("MV source error: " + colorPath, e);
        }
        asset = opened;
    }
}
