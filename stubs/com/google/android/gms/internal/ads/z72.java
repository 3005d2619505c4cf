// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): the video renderer (MediaCodecVideoRenderer).
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;

public class z72 extends wz1 {
    public final i82 listener;
    public final Handler handler;

    public z72(Context context, z22 factory, f32 selector, Handler handler, i82 listener) {
        super(2);
        this.listener = listener;
        this.handler = handler;
    }
}
