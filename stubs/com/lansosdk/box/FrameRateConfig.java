// Stand-in for the video SDK's global frame-rate setting (not in the tree): the rate that the camera and live runnables record at.
package com.lansosdk.box;

public final class FrameRateConfig {
    public static volatile int frameRate = 25;

    private FrameRateConfig() {
    }
}
