// Stand-in for the video SDK's skin-smoothing filter (not in the tree): keeps its level and on/off state; with no GL renderer here it hands the frame's texture on unchanged.
package com.lansosdk.box;

import android.content.Context;

public class BeautyFilter {
    private float level;
    private boolean enabled;

    public BeautyFilter(Context context) {
    }

    public void setLevel(float level) {
        this.level = level;
        enabled = level > 0.0f;
    }

    public void disable() {
        enabled = false;
    }

    /** Returns the texture that holds the smoothed frame: the input one, as nothing is drawn here. */
    public int render(int width, int height, int textureId, long timeUs) {
        return textureId;
    }

    public void release() {
        enabled = false;
    }
}
