// Stand-in for the video SDK's EGL window surface (a device layer, not in the tree): an EGL14 window surface over
// an android.view.Surface, made current, timed and swapped.
package com.lansosdk.box;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

public class EglWindowSurface {
    private final EglCore core;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    public EglWindowSurface(EglCore core, Surface window) {
        this.core = core;
        if (core.config != null) {
            surface = EGL14.eglCreateWindowSurface(core.display, core.config, window, new int[]{EGL14.EGL_NONE}, 0);
            if (surface == null) surface = EGL14.EGL_NO_SURFACE;
        }
    }

    public boolean isCreated() {
        return surface != EGL14.EGL_NO_SURFACE;
    }

    public boolean isValid() {
        return isCreated() && core.context != EGL14.EGL_NO_CONTEXT;
    }

    public void makeCurrent() {
        if (isValid()) EGL14.eglMakeCurrent(core.display, surface, surface, core.context);
    }

    public void setPresentationTime(long timeUs) {
        if (isCreated()) EGLExt.eglPresentationTimeANDROID(core.display, surface, timeUs * 1000L);
    }

    public boolean swapBuffers() {
        return isCreated() && EGL14.eglSwapBuffers(core.display, surface);
    }

    public void release() {
        if (isCreated()) EGL14.eglDestroySurface(core.display, surface);
        surface = EGL14.EGL_NO_SURFACE;
    }
}
