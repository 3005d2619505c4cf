/*
 * Android Handler that, on the given looper, turns player message codes into calls on a weakly
 * held LSOSegmentPlayerFeedback. The codes are 306 export progress, 307 export done, 308 error,
 * 323 and 324 prepare progress and result, 325 and 326 add-path progress and result, and 327
 * segment progress. If the callback has been garbage-collected, the message is logged and dropped,
 * and unknown codes are ignored.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class SegmentPlayerFeedbackHandler extends Handler {
    private LSOSegmentPlayerFeedback feedback;
    private final WeakReference<LSOSegmentPlayerFeedback> callbackRef;

    public SegmentPlayerFeedbackHandler(LSOSegmentPlayerFeedback feedback, LSOSegmentPlayerFeedback callback, Looper looper) {
        super(looper);
        this.feedback = feedback;
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public final void handleMessage(Message msg) {
        LSOSegmentPlayerFeedback callback = this.callbackRef.get();
        if (null == callback) {
            LSOLog.e(" unhandled events. error");
            return;
        }
        obtainMessage();
        switch (msg.what) {
            case 306:
                // arg1 carries the progress value here, and the error code under 308.
                callback.dispatchExportProgress(msg.arg1);
                break;
            case 307:
                LSOSegmentPlayerFeedback.dispatchExportCompleted(callback);
                break;
            case 308:
                callback.dispatchError(msg.arg1);
                break;
            case 323:
                LSOSegmentPlayerFeedback.dispatchPrepareProgress(callback, msg.arg1);
                break;
            case 324:
                // arg1 above zero means success: 1 gives true, while 0 or any negative value gives
                // false.
                LSOSegmentPlayerFeedback.dispatchPrepareSuccess(callback, msg.arg1 > 0);
                break;
            case 325:
                LSOSegmentPlayerFeedback.dispatchAddPathProgress(callback, msg.arg1);
                break;
            case 326:
                // Uses the same arg1 rule as code 324.
                LSOSegmentPlayerFeedback.dispatchAddPathSuccess(callback, msg.arg1 > 0);
                break;
            case 327:
            	LSOSegmentPlayerFeedback.dispatchSegmentProgress(callback);
            	break;
            default:
                break;
        }
    }

}
