/*
 * Bridges worker threads to listener callbacks for segmentation playback and export. The send
 * methods post numbered messages to a SegmentPlayerFeedbackHandler on the chosen Looper, and the
 * dispatch methods invoke whichever listener is set. The export path and the progress time are
 * stored in fields before posting and read back at dispatch, not carried in the message. The
 * constructor also publishes its Looper to EngineConfig.callbackLooper, so the most recently
 * created instance sets that shared value.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 抠图播放和导出过程中的回调封装. <br>
 * 回调在创建本对象的线程的Looper中执行;
 */
public class LSOSegmentPlayerFeedback extends LSOObject {

    private SegmentPlayerFeedbackHandler handler;
    private Looper looper;
    //
    private String outputPath;





    // 视频编辑错误回调
    private OnLanSongSDKErrorListener errorListener = null;
    // 选中图层回调; 实时预览相关回调
    private OnLanSongSDKUserSelectedLayerListener userSelectedLayerListener = null;
    private OnLanSongSDKLayerTouchEventListener layerTouchListener;
    // 画布背景色设置成红、绿、蓝
    public float backgroundRed = 0;
    public float backgroundGreen = 0;
    public float backgroundBlue = 0;
    public float backgroundAlpha = 0;

    // 视频导出接口回调
    private OnLanSongSDKExportProgressListener exportProgressListener = null;
    private OnLanSongSDKExportCompletedListener exportCompletedListener = null;

    // 抠图功能 prepare 和 addPath 和 进度回调
    private OnPrepareListener prepareListener = null;
    private OnAddPathListener addPathListener;
    private OnSegmentProgressListener segmentProgressListener;

    /**
     * 优先使用当前线程的Looper, 没有时使用主线程的Looper
     */
    public LSOSegmentPlayerFeedback() {
        Handler xhandler = null;
        // A thread without a Looper, such as a plain worker thread, gets its callbacks on the main
        // thread instead.
        looper = Looper.myLooper();
        if (looper != null) {
            xhandler = new SegmentPlayerFeedbackHandler(this, this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                xhandler = new SegmentPlayerFeedbackHandler(this, this, looper);
            } else {
                LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
            }
        }
        this.handler = (SegmentPlayerFeedbackHandler) xhandler;
        // Stored even when null, which happens only if neither Looper was found.
        EngineConfig.callbackLooper = looper;
    }

    /**
     * Posts code 324 with arg1 = 1 and calls no listener itself; without a handler only a warning
     * is logged.
     */
    public final void releaseResources() {
        if (handler != null) {
            Message message = handler.obtainMessage(324);
            message.arg1 = 1;
            handler.sendMessage(message);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    public final void sendPrepareProgress(int percent) {
        if (handler != null) {
            Message msg = handler.obtainMessage(306);
            // The percent travels in arg1, and any listener runs later on the Looper thread, not
            // inside this call.
            msg.arg1 = percent;
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    public final void sendExportPath(String path) {
        if (handler != null) {
            // The path is kept in outputPath, not in the message. A second call before delivery
            // overwrites it, and with no handler the path is not stored at all.
            this.outputPath = path;
            Message msg = handler.obtainMessage(307);
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    public final void sendErrorCode(int code) {
        if (handler != null) {
            Message msg = handler.obtainMessage(308);
            msg.arg1 = code;
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    public final void sendAddPathCompleted() {
        if (handler != null) {
            Message message = handler.obtainMessage(325);
            message.arg1 = 10;
            handler.sendMessage(message);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    /**
     * 内部用的函数
     */
    public final void dispatchExportProgress(int percent) {
        if (this.exportProgressListener != null) {
            // The same percent is passed as both arguments.
            this.exportProgressListener.onLanSongSDKExportProgress(percent, percent);
        }
    }

    /**
     * 设置
     *
     * @param l 导出视频时的进度回调
     */
    public void setOnExportProgressListener(OnLanSongSDKExportProgressListener l) {
        this.exportProgressListener = l;
    }

    /**
     * 设置
     *
     * @param l 错误回调
     */
    public void setOnErrorListener(OnLanSongSDKErrorListener l) {
        this.errorListener = l;
    }

    /**
     * 给handler用的函数; 内部用的.
     */
    public final void dispatchError(int error) {
        // Runs on the calling thread; with no error listener the code is dropped.
        if (this.errorListener != null) {
            this.errorListener.onLanSongSDKError(error);
        }

    }

    /**
     * 传入手势点击的回调函数;
     */
    public void setOnLayerTouchEventListener(OnLanSongSDKLayerTouchEventListener l) {
        this.layerTouchListener = l;
    }


    public void setOnUserSelectedLayerListener(OnLanSongSDKUserSelectedLayerListener l) {
        this.userSelectedLayerListener = l;
    }


    /**
     * 设置背景色为红,绿,蓝,透明度
     *
     * @param r 红色的值
     * @param g 绿色的值
     * @param b 蓝色的值
     * @param alpha 透明度
     */
    public void setBackGroundColor(float r, float g, float b, float alpha) {
        // No range check is applied; the four values are stored as given.
        this.backgroundRed = r;
        this.backgroundGreen = g;
        this.backgroundBlue = b;
        this.backgroundAlpha = alpha;
    }


    /**
     * 导出完成的回调
     */
    public void setOnExportCompletedListener(OnLanSongSDKExportCompletedListener l) {
        this.exportCompletedListener = l;
    }


    /**
     * 给handler使用的, 回调导出的文件路径
     */
    public static void dispatchExportCompleted(LSOSegmentPlayerFeedback t) {
        // Reads outputPath at call time, so it sees whatever sendExportPath stored last, or null
        // if it never stored one.
        if (t.exportCompletedListener != null) {
            t.exportCompletedListener.onLanSongSDKExportCompleted(t.outputPath);
        }
    }


    public final void setPrepareListener(OnPrepareListener l) {
        this.prepareListener = l;
    }

    public final void setAddPathListener(OnAddPathListener l) {
        this.addPathListener = l;
    }

    public void setOnSegmentProgressListener(OnSegmentProgressListener l) {
        this.segmentProgressListener = l;
    }



    /***给handler用的函数;由handler自动调用;**/
    public static void dispatchPrepareProgress(LSOSegmentPlayerFeedback t, int percent) {
        if (t.prepareListener != null) {
            t.prepareListener.onPercent(percent);
        }
    }
    /**给handler用的函数;由handler自动调用;**/
    public static void dispatchPrepareSuccess(LSOSegmentPlayerFeedback po, boolean isSuccess) {
        if (po.prepareListener != null) {
            po.prepareListener.onSuccess(isSuccess);
        }
    }
    /***给handler用的函数;由handler自动调用;**/
    public static void dispatchAddPathProgress(LSOSegmentPlayerFeedback po, int percent) {
        if (po.addPathListener != null) {
            po.addPathListener.onPercent(percent);
        }
    }

    /**给handler用的函数;由handler自动调用;**/
    public static void dispatchAddPathSuccess(LSOSegmentPlayerFeedback po, boolean isSuccess) {
        if (po.addPathListener != null) {
            // The add-path listener gets null as its first argument.
            po.addPathListener.onSuccess(null,isSuccess);
        }
    }

    /**给handler用的函数;由handler自动调用;**/
    public static void dispatchSegmentProgress(LSOSegmentPlayerFeedback po) {
        if (po.segmentProgressListener != null) {
            po.segmentProgressListener.onProgress(po.progressUs);
        }
    }

    /***********************************上面为 抠图部分的内容;*****************************************/
    private long progressUs;

    public final void sendSegmentProgress(long pus){
        if(this.handler != null){
            // Only the latest value survives: if two calls come before delivery, any read of
            // progressUs at delivery sees the second time.
            this.progressUs = pus;
            Message msg = handler.obtainMessage(327);
            handler.sendMessage(msg);
        }else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }
    public final void sendSegmentCompleted() {
        if(this.handler != null){
            Message msg = handler.obtainMessage(326);
            msg.arg1 = 1;
            handler.sendMessage(msg);
        }else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    /**
     * 将Bitmap 上下翻转;
     */
    public static Bitmap convert(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Matrix m = new Matrix();
        // Scaling y by -1 mirrors the image top to bottom. createBitmap with this matrix yields
        // the flipped copy, which is drawn full size into a new ARGB_8888 bitmap, so the result
        // has that config whatever the input's was.
        m.postScale(1f, -1f);
        Matrix matrix = m;
        Bitmap mask = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);//获得翻转Bitmap
        Rect rect = new Rect(0, 0, mask.getWidth(), mask.getHeight());
        Rect rect2 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(mask, rect, rect2, null);
        return output;
    }


    /**
     * Empty override that never calls super: it deletes no temporary files, so only finalize
     * reaches LSOObject's file cleanup.
     */
    @Override
    public void release() {
    }
}
