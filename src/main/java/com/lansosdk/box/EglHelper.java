/*
 * Sets up an offscreen EGL 1.4 environment for OpenGL ES 2.0. initPbuffer connects to the default
 * display, picks a pbuffer-capable config with 8-bit RGBA, depth and stencil, and creates a
 * context and a pbuffer surface of the given size. makeCurrent binds that surface and context to
 * the calling thread, so it needs a successful initPbuffer first, and it throws if binding fails.
 * release destroys the surface and context, releases the thread and terminates the display. It
 * then resets all three handles to their empty values, so initPbuffer can be called again.
 */
package com.lansosdk.box;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

// 1.初始化EGL
public final class EglHelper {
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;//用于离屏（pbuffer）渲染的面
    private EGLContext context = EGL14.EGL_NO_CONTEXT;

    public EglHelper() {

    }

    // 2.makeCurrent
    public final void makeCurrent() {
        // eglMakeCurrent用于设置当前要工作的显示设备和上下文。
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }

    }

    public final boolean initPbuffer(int width, int height) {

        //eglGetDisplay用于获取原始EGL显示连接，
        // 参数EGL_DEFAULT_DISPLAY表示使用默认的显示设备一般指手机屏幕
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) return false;

        int[] version = new int[2];
        // 返回指定显示设备的EGL版本,主版本号在version[0]中,小版本号在version[1]中
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            // Resetting display here makes release() skip the teardown for a display that never
            // initialised.
            display = EGL14.EGL_NO_DISPLAY;
            return false;
        }

        // 设置RGBA通道和帧缓冲的属性
        int[] attribList = {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 8,
                EGL14.EGL_STENCIL_SIZE, 8,
                EGL14.EGL_NONE
        };
        // Only one config is asked for, and the first match that EGL returns is used for both the
        // context and the surface.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] <= 0) {
            return false;
        }

        // 创建上下文
        int[] contextAttribs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        // EGL_NO_CONTEXT as the share context means this context shares no GL objects with any
        // other context.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (context == EGL14.EGL_NO_CONTEXT) {
            return false;
        }


        int[] surfaceAttribs = {
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
        };
        surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttribs, 0);
        if (surface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        return true;
    }

    public final EGLContext getContext() {
        return context;
    }

    // 3.release
    public final void release() {

        // 清除display、surface和context
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }

        // Reset even when the display was never obtained, so the object always ends up in its
        // initial state.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surface = EGL14.EGL_NO_SURFACE;

    }

}
