// Stand-in for the video SDK's green-screen video layer (its renderer is not in the tree): a looping video layer
// (layer type 11) with green matting switched on.
package com.lansosdk.box;

import android.content.Context;

public final class GreenMattingLayer extends VideoBackGroundLayer {
    public GreenMattingLayer(Context context, VideoMediaInfo mediaInfo) {
        super(mediaInfo, null, 0f, 11);
        setContext(context);
        setGreenMattingType(LSOGreenMattingType.GREEN_MATTING);
    }
}
