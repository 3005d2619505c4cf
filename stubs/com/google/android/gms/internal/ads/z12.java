// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): the audio renderer (MediaCodecAudioRenderer).
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;

public class z12 extends wz1 {
    public final w12 sink;
    public final f12 listener;
    public final Handler handler;

    public z12(Context context, z22 factory, f32 selector, Handler handler, f12 listener, w12 sink) {
        super(1);
        this.sink = sink;
        this.listener = listener;
        this.handler = handler;
    }
}
