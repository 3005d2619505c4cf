// Stand-in for the video SDK's record of the Looper that its players' callbacks run on.
package com.lansosdk.box;

import android.os.Looper;

public final class LooperHolder {
    public static Looper looper;

    private LooperHolder() {
    }
}
