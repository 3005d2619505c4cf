/*
 * Draws frames pulled from a FrameSource: each frame is read as RGBA bytes into one reusable
 * buffer and uploaded into a GL texture. setup flags the layer ready and wakes a thread blocked in
 * waitForSetup. drawFrame reads and uploads only when the layer-local time differs from the last
 * one, and otherwise redraws the cached texture.
 */
package com.lansosdk.box;

import android.content.Context;

import java.nio.ByteBuffer;

//图片序列作为的视频源.
public final class ImageSequenceLayer extends LSOLayer {

	private FrameSource frameSource;
    private final Object frameLock = new Object();
    private volatile  boolean frameReady=false;

    private byte[] pixelBuffer=null;

    /**
     * Last uploaded texture id; -1 forces a read and upload on the first draw even when the time
     * matches lastPts.
     */
    private int lastFrameIndex = -1; //需要先初始为-1.

    private long lastPts=-1;     //保存上一次的pts

    public ImageSequenceLayer(FrameSource  frameSource, Context context) {
        super(6, context);

        this.frameSource=frameSource;

        int width=frameSource.getWidth();
        int height=frameSource.getHeight();
        
        // Sized once at four bytes per pixel from the source's dimensions; for example 1280x720
        // gives 3686400 bytes.
        pixelBuffer=new byte[width*height*4];

        initSource(frameSource.path,frameSource.getWidth(),frameSource.getHeight(),frameSource.getDurationUs());
    }

    @Override
    public final int setup() {
        super.setup();
        this.setScaleType(LSOScaleType.ORIGINAL);

        synchronized(frameLock){
            frameReady = true;
            frameLock.notify();// 通知等待线程继续执行
        }
        return 0;
    }

    @Override
    public final void setLayerFlag(boolean b) {
        
    }

    @Override
    public final boolean waitForSetup() {
        synchronized(frameLock){
            // Returns at once if setup has already run. Interrupts are swallowed.

            //未收到通知前, 循环等待.
            while(!frameReady){
                try {
                    frameLock.wait();
                } catch (InterruptedException ie) { }
            }
        }
        return frameReady;
    }

    @Override
    public final void drawFrame() {
    	// Layer-local time: the composition pts minus the layer's start in the composition.
    	long getFramePts=this.currentPtsUs-getStartTimeOfComp();
        if(getFramePts != lastPts || lastFrameIndex == -1){
            boolean ret=frameSource.readFrame(getFramePts, pixelBuffer);
            if(!ret){
                LSOLog.e("gif layer get frame error . want pts: "+getFramePts);
            }
            lastPts=getFramePts;
            lastFrameIndex = GlUtil.loadTexture(ByteBuffer.wrap(pixelBuffer),layerWidth,layerHeight,lastFrameIndex);
         }
        setTextureId(lastFrameIndex);
        super.drawFrame();
    }

    @Override
    public final void getThumbnailAsync(OnLanSongSDKThumbnailBitmapListener listener){
        LSOLog.e("getThumbnailAsync error. gif layer not support.");
        listener.onCompleted(false);
    }

    @Override
    public final void releaseLayer() {
        super.releaseLayer();
    }

}
