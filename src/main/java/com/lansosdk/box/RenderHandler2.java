/*
 * Handler that runs on the extractor's run() thread and serialises rendering and shutdown there.
 * Decoder frame callbacks arrive through onFrameAvailable and become render messages, and each one
 * drives VideoFrameExtractor.renderFrame. requestQuit drops pending render work and queues a
 * message that quits the thread's Looper, which lets run() reach its cleanup.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public  final class RenderHandler2 extends Handler implements FrameAvailableListener{
	private final int quitMessage;
	private final int renderMessage;
	private VideoFrameExtractor owner;
	private WeakReference<VideoFrameExtractor> ownerRef;
	public RenderHandler2(VideoFrameExtractor owner, VideoFrameExtractor owner1) {
		super();
		this.owner = owner;
        // handleMessage switches on the literals 1 and 2, so these two values must match those
        // cases if either is changed.
        this.quitMessage = 1;// quit Message kind.
        this.renderMessage = 2;// render Message kind.
        this.ownerRef = new WeakReference<VideoFrameExtractor>(owner1);
    }


    /**
     * Signals the render thread that it should quit.
     */
    public void requestQuit() {
    	removeMessages(renderMessage);
    	sendMessage(obtainMessage(quitMessage));//直接通过queue退出.
    }
    

    @Override
	public void onFrameAvailable(Layer layer, long time) {
    	// Once the extractor is marked finished, no further render messages are queued.
    	if (owner.finished.get()==true) {
            return;
        }
		removeMessages(renderMessage);//这里是为了保证实时渲染,只执行最新的消息.
		sendMessage(obtainMessage(renderMessage));
    }

    @Override  
    public void handleMessage(Message msg) {
        int what = msg.what;

        
        // The message path uses the weak reference; if the extractor has been collected, the
        // message is dropped.
        VideoFrameExtractor closure = ownerRef.get();
        if (closure == null) {
        	LSOLog.w("RenderHandler.handleMessage: weak ref is null");
            return;
        }

        switch (what) {
            case 1:
                // quitLooper quits the current thread's Looper, which works because this handler
                // runs on the looper thread of run().
                VideoFrameExtractor.quitLooper();
                break;
            case 2:
                VideoFrameExtractor.renderFrame(closure);
                break;
            default:
                break;
        }
    }

}
