/*
 * Keeps composition listeners and a SegCompositionHandler bound to a Looper. The dispatch methods
 * each invoke their matching listener when one is set and otherwise do nothing. Callbacks routed
 * through the handler therefore run on that Looper's thread, not on the thread doing the work.
 */
package com.lansosdk.box;

import android.os.Looper;

/**
 * 合成过程中的回调. <br>
 * 通过 {@link #setOnLanSongSDKCompressListener(OnLanSongSDKCompressListener)} <br>
 * 和 {@link #setOnLanSongSDKPlayProgressListener(OnLanSongSDKPlayProgressListener)} <br>
 * 两个函数 来分别设置对应的回调 <br>
 * <p>
 * 回调在创建本对象的线程的Looper中执行, 无论是主线程 还是子线程,回调函数内,不推荐执行耗时操作;
 */
public class LSOSegCompositionCallback extends LSOObject{

    private OnLanSongSDKTimeChangedListener timeChangedListener = null;

    // 播放进度的监听
    private OnLanSongSDKPlayProgressListener playProgressListener = null;
    /**
     * Defaults to one second; a zero value is reset to 1,000,000 before dispatchPlayProgress
     * divides by it.
     */
    private long totalDurationUs = 1000000;
    private OnLanSongSDKPlayCompletedListener playCompletedListener = null;
    // 以下对应的是 录制合成视频文件回调接口
    private OnRecordProgressListener recordProgressListener = null;
    private OnRecordCompletedListener recordCompletedListener = null;
    private OnLanSongSDKErrorListener errorListener = null;

    private SegCompositionHandler handler;

    private OnLanSongSDKCompressListener compressListener;

    public LSOSegCompositionCallback() {
        SegCompositionHandler xhandler = null;
        Looper looper = Looper.myLooper();
        // If neither the current nor the main thread has a Looper, handler stays null and only an
        // error is logged.
        if (looper != null) {
            xhandler = new SegCompositionHandler(this, this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                xhandler = new SegCompositionHandler(this, this, looper);
            } else {
                LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
            }
        }
        this.handler = xhandler;
    }

    /**
     * 内部处理函数;
     */
    public static void dispatchPlayProgress(LSOSegCompositionCallback cba) {
        // Nothing is computed or sent unless a play-progress listener is set.
        if (cba.playProgressListener != null) {
            if (cba.totalDurationUs == 0) {
                cba.totalDurationUs = 1_000_000;
                LSOLog.e("json error. total Duration is zero");
            }
            int percent = (int) (0L / cba.totalDurationUs);
            if (percent > 100) {
                percent = 100;
            }
            cba.playProgressListener.onLanSongSDKPlayProgress(0L, percent);
        }
    }

    /**
     * 内部函数
     */
    public static void dispatchRecordCompleted(LSOSegCompositionCallback cba) {
        if (cba.recordCompletedListener != null) {
            // The completed listener receives null rather than a path.
            cba.recordCompletedListener.onRecordCompleted(null);
        }
    }

    public final void releaseResources() {
        if (recordProgressListener != null) {
            if (totalDurationUs == 0) {
                totalDurationUs = 1_000_000;
                LSOLog.e("json error. total Duration is zero");
            }
            recordProgressListener.onRecordProgress(0, 0);
        }
    }


    /**
     * 设置错误回调,给开发者用
     */
    public void setOnLanSongSDKErrorListener(OnLanSongSDKErrorListener l) {
        this.errorListener = l;
    }

    /**
     * 给内部用的函数, 给handler用的
     */
    public final void dispatchError(int error) {
        // Runs on whatever thread calls it; with no error listener the code is dropped.
        if (this.errorListener != null) {
            this.errorListener.onLanSongSDKError(error);
        }

    }


    /**
     * 设置
     *
     * @param l 合成和播放流程中的回调
     */
    public void setOnLanSongSDKCompressListener(OnLanSongSDKCompressListener l) {
        // Only this setter and the play-progress one lock on this object; the other setters assign
        // without a lock.
        synchronized (this) {
            this.compressListener = l;
        }
    }


    /**
     * 设置播放进度监听
     */
    public void setOnLanSongSDKPlayProgressListener(OnLanSongSDKPlayProgressListener l) {
        synchronized (this) {
            this.playProgressListener = l;
        }
    }


    public void setOnRecordCompletedListener(OnRecordCompletedListener recordCompletedListener) {
        this.recordCompletedListener = recordCompletedListener;
    }

    public void setOnRecordProgressListener(OnRecordProgressListener recordProgressListener) {
        this.recordProgressListener = recordProgressListener;
    }


    public static void reserveHook() {

    }

    public static void resetPending() {
    }


    /**
     * Releases LSOObject's temporary files through the base class.
     */
    @Override
    public void release() {
        super.release();
    }
}
