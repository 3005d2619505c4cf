// Stand-in for the video SDK's AE video layer (its renderer is not in the tree): a layer holding a video, with its
// size and length read by VideoMediaInfo; it has reached its end once the frame time is at the video's last frame.
package com.lansosdk.box;

import app.filters.ShaderFilter;

public final class AEVideoLayer extends Layer {
    final VideoMediaInfo mediaInfo;

    AEVideoLayer(VideoMediaInfo mediaInfo) {
        super(0);
        this.mediaInfo = mediaInfo;
    }

    AEVideoLayer(VideoMediaInfo mediaInfo, int padWidth, int padHeight, ShaderFilter filter, DrawPadUpdateMode mode) {
        super(mediaInfo.getWidth(), mediaInfo.getHeight(), filter, mode);
        this.mediaInfo = mediaInfo;
        setPadSize(padWidth, padHeight);
    }

    public boolean isEnd() {
        return currentPtsUs + mediaInfo.getFrameIntervalUs() >= mediaInfo.getDurationUs();
    }
}
