/*
 * Android Handler that, on the given looper, turns composition message codes 304 to 309 into calls
 * on an LSOSegCompositionCallback held through a weak reference. If that callback has been
 * garbage-collected, the message is logged and dropped. Codes outside 304 to 309 are ignored.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class SegCompositionHandler extends Handler{
	private LSOSegCompositionCallback callback;
    private final WeakReference<LSOSegCompositionCallback> handlerRef;

    public SegCompositionHandler(LSOSegCompositionCallback callback,LSOSegCompositionCallback cb, Looper looper){
        super(looper);
        this.callback=callback;
        this.handlerRef = new WeakReference<LSOSegCompositionCallback>(cb);
    }

    @Override
    public final void handleMessage(Message msg){
    	LSOSegCompositionCallback handler = this.handlerRef.get();
        if (null == handler){
            LSOLog.e( " unhandled events. error");
            return;
        }

        obtainMessage();
        switch (msg.what){
            case 304:
            	LSOSegCompositionCallback.dispatchPlayProgress(handler);
                break;
            case 305:
            	// Codes 305 and 309 call static methods that take no callback, so they do the same
            	// whichever callback is held.
            	LSOSegCompositionCallback.reserveHook();
                break;
            case 306:
            	handler.releaseResources();
            	break;
            case 307:
            	LSOSegCompositionCallback.dispatchRecordCompleted(handler);
            	break;
            // arg1 carries the error code passed to dispatchError.
            case 308:
            	handler.dispatchError(msg.arg1);
            	break;
            case 309:
            	LSOSegCompositionCallback.resetPending();
            	break;
            default:
            	break;
        }    
    }
}
