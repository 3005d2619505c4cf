// Stand-in for the video engine's (LanSong SDK) limits.
package com.lansosdk.box;

public final class LSOMaxValue {
    /** How many effects one layer takes; LSOLayer.addEffectAtCompTimeUs refuses more. */
    public static final int MAX_LAYER_EFFECT_COUNT = 20;

    private LSOMaxValue() {
    }

    public static int maxLayerEffectCount() {
        return MAX_LAYER_EFFECT_COUNT;
    }
}
