// Stand-in for the video SDK's limits (not in the tree).
package com.lansosdk.box;

public final class LSOMaxValue {
    private LSOMaxValue() {
    }

    /** How many effects one layer may hold. */
    public static int maxLayerEffectCount() {
        return 10;
    }
}
