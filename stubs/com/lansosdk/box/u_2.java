// Stand-in for the video SDK's minified frame source of one picture layer: a SurfaceTexture that its decoder fills.
package com.lansosdk.box;

import android.graphics.SurfaceTexture;

public class u_2 {
    public SurfaceTexture surfaceTexture;
    public boolean paused;

    public u_2(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /** Pauses: no new frame is taken. */
    public void a() {
        paused = true;
    }

    /** Stops taking frames until the next update. */
    public void reset() {
        a();
    }

    /** Releases the surface. */
    public void b() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /** Takes the newest frame into the texture. */
    public void update() {
        if (surfaceTexture != null) {
            paused = false;
            surfaceTexture.updateTexImage();
        }
    }
}
