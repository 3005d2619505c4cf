// Stand-in for the video SDK's minified EGL core: the EGL14 display and context that the render thread made current.
package com.lansosdk.box;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

public class bv {
    public final EGLDisplay display;
    public final EGLContext context;

    public bv() {
        this.display = EGL14.eglGetCurrentDisplay();
        this.context = EGL14.eglGetCurrentContext();
    }
}
