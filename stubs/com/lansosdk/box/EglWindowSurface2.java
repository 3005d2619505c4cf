// Stand-in for the video SDK's second EGL window surface (the segment and AE players' one): EglWindowSurface over
// an android.view.Surface, which it also releases when told to own it.
package com.lansosdk.box;

import android.view.Surface;

public class EglWindowSurface2 extends EglWindowSurface {
    private Surface window;

    public EglWindowSurface2(EglCore2 core, Surface window, boolean releaseWindow) {
        super(core, window);
        if (releaseWindow) {
            this.window = window;
        }
    }

    @Override
    public void release() {
        super.release();
        if (window != null) {
            window.release();
            window = null;
        }
    }

    public void releaseSurface() {
        release();
    }
}
