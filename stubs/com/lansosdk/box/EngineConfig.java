// Stand-in for the video SDK's engine-wide settings (not in the tree): the Looper on which the latest player delivers its callbacks.
package com.lansosdk.box;

import android.os.Looper;

public final class EngineConfig {
    public static volatile Looper callbackLooper;

    private EngineConfig() {
    }
}
