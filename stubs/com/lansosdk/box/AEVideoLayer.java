// Stand-in for the video SDK's AE video layer (its renderer is not in the tree): the composition's first layer, a
// video, with its size and length read by VideoMediaInfo.
package com.lansosdk.box;

public final class AEVideoLayer {
    final VideoMediaInfo mediaInfo;

    AEVideoLayer(VideoMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
