// Stand-in for the video SDK's overlay layout (not in the tree): a RelativeLayout whose children are drawn into the
// camera engine's canvas layer (RelativeLayerRenderer) when one is bound, else on screen as usual.
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LSOCamRelativeLayout extends RelativeLayout {
    private RelativeLayerRenderer viewLayer;

    public LSOCamRelativeLayout(Context context) {
        super(context);
    }

    public LSOCamRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindViewLayer(RelativeLayerRenderer layer) {
        viewLayer = layer;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        RelativeLayerRenderer layer = viewLayer;
        Canvas target = layer != null ? layer.lockCanvas() : null;
        if (target == null) {
            super.dispatchDraw(canvas);
            return;
        }
        super.dispatchDraw(target);
        layer.unlockCanvas();
    }
}
