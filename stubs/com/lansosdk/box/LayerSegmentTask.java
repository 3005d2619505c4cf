// Stand-in for the video SDK's callback of the segment player's picture segmenting while its layers are set up: the segmenter's start is logged.
package com.lansosdk.box;

public class LayerSegmentTask extends fO {
    private final LSOAexSegmentPlayerRender render;

    public LayerSegmentTask(LSOAexSegmentPlayerRender render) {
        this.render = render;
    }

    @Override
    public void a(int code) {
        super.a(code);
        LSOLog.d("aex segment layers: picture segmenting started (" + code + ") for " + render);
    }
}
