// Stand-in for the video SDK's callback of the segment player's picture segmenting when a picture is replaced: the segmenter's start is logged.
package com.lansosdk.box;

public class ImageSegmentTask extends fO {
    private final LSOAexSegmentPlayerRender render;

    public ImageSegmentTask(LSOAexSegmentPlayerRender render) {
        this.render = render;
    }

    @Override
    public void a(int code) {
        super.a(code);
        LSOLog.d("aex segment images: picture segmenting started (" + code + ") for " + render);
    }
}
