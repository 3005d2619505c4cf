package com.lansosdk.box;

import android.app.Activity;

/**
 * 视频或图片中的人物抠取 <br>
 * <p>
 * 使用流程:  <br>
 * 实例化 => {@link #setOnSegmentBitmapListener(OnSegmentBitmapListener)}  => {@link #start()}<br>
 * <p>
 * 注意: 同时只能有一个在运行
 */
public class LSOSegmentOneFrame {
    private SegmentTask segmentTask;


    /**
     * 构造函数, 同时只能有一个在运行
     *
     * @param context 当前Activity
     * @param path    视频的绝对路径; 视频或图片均可;
     * @throws Exception 已有一个在运行, 或路径不支持时抛出
     */
    public LSOSegmentOneFrame(Activity context, String path) throws Exception {
        // Only one instance may run: a set ScaleUtil.initialized flag makes construction
        // throw.
        if (ScaleUtil.initialized.get()) {
            throw new Exception("LSOSegmentBitmap error. only one instance. segment bitmap is running... ");
        } else {
            // The path must pass the image or the video check; anything else throws.
            if (ScaleUtil.isImageFile(path) || ScaleUtil.isVideoFile(path)) {
                segmentTask = new SegmentTask(context, path);
            } else {
                throw new Exception("LSOSegmentBitmap error. not support this path " + path);
            }
        }
    }

    /**
     * 设置回调
     *
     * @param listener 传入的回调函数
     */
    public void setOnSegmentBitmapListener(OnSegmentBitmapListener listener) {
        // Set the listener before start(), as in the usage flow above.
        if (segmentTask != null) {
            segmentTask.setListener(listener);
        }
    }

    /**
     * 开始执行抠图;
     */
    public boolean start() {
        if (segmentTask != null) {
            return segmentTask.start();
        }
        return false;
    }
}
