// Stand-in for the video SDK's callback of an AEx layer's preparation: its percent, added to the player's prepare progress.
package com.lansosdk.box;

public class AexLayerPrepareListener extends fO {
    private final LSOAexPlayerRender render;

    public AexLayerPrepareListener(LSOAexPlayerRender render) {
        this.render = render;
    }

    @Override
    public void a(int percent) {
        super.a(percent);
        render.postPreparePercent(render.convertPercent + (int) (render.percentItem * percent));
    }
}
