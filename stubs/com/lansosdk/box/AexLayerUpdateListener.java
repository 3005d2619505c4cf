// Stand-in for the video SDK's callback of an AEx layer whose picture changed during play: the player tells its time listener again.
package com.lansosdk.box;

public class AexLayerUpdateListener extends fO {
    private final LSOAexPlayerRender render;

    public AexLayerUpdateListener(LSOAexPlayerRender render) {
        this.render = render;
    }

    @Override
    public void a(int code) {
        super.a(code);
        render.postTimeChanged();
    }
}
