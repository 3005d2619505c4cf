/*
 * Each timer tick replaces any queued code-2 message on the runnable's handler with a new one, so
 * fast ticks collapse into one pending message. Nothing happens while the handler is null.
 */
package com.lansosdk.box;

import android.os.Handler;

import java.util.TimerTask;

final class SegmentPlayerTimerTask extends TimerTask{
    private LSOSegmentPlayerRunnable runnable;

    public SegmentPlayerTimerTask(LSOSegmentPlayerRunnable runnable){
        super();
        this.runnable=runnable;
    }
    @Override
    public final void run() {
        if(LSOSegmentPlayerRunnable.getHandler(runnable)!=null){
            Handler handler=LSOSegmentPlayerRunnable.getHandler(runnable);
            handler.removeMessages(2);
            handler.sendMessage(handler.obtainMessage(2));
        }

    }
}
