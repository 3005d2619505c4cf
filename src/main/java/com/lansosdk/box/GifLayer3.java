/*
 * A layer that shows an animated GIF by decoding each requested frame into an RGBA byte buffer and
 * uploading it as a GL texture. A constructor prepares the decoder and registers the source's size
 * and duration. setup marks the layer ready and wakes any thread blocked in waitForSetup.
 * drawFrame maps the composition time to a time within the layer and decodes only when that time
 * has changed. It passes the same texture id back to each upload so one texture is reused.
 */
package com.lansosdk.box;

import android.content.Context;

import java.nio.ByteBuffer;

final public class GifLayer3 extends LSOLayer {

    private GifDecoder2 gifDecoder;
    private final Object frameLock = new Object();
    private volatile  boolean frameReady=false;
    private byte[] pixelBuffer=null;

    /**
     * Texture id from the last upload; -1 means none yet, which forces drawFrame to decode and
     * upload on its first call even if the pts matches.
     */
    private int lastFrameIndex = -1; //需要先初始为-1.

    private long lastPts=-1;     //保存上一次的pts

    public GifLayer3(String gifPath, Context context) {
        super(6, context);
        BoxMediaInfo mediaInfo=new VideoMediaInfo(gifPath);
        // If the media info cannot be prepared, the layer is still initialised with zero size and
        // duration, and gifDecoder stays null.
        if(mediaInfo.prepare()){
            int width=mediaInfo.getWidth();
            int height=mediaInfo.getHeight();

            // Four bytes per pixel; for example a 320x240 GIF needs 307200 bytes.
            pixelBuffer=new byte[width*height*4];
            gifDecoder=new GifDecoder2(gifPath,width,height);
            gifDecoder.run();
            initSource(gifPath,width,height,gifDecoder.getDurationUs());
        }else{
            initSource(gifPath,0,0,0);
        }
    }

    public GifLayer3(GifDecoder2 decoder,int width, int height, Context context) {
        super(6, context);
        decoder.prepare();
        pixelBuffer=new byte[width*height*4];

        gifDecoder=decoder;
        initSource(gifDecoder.getPath(),width,height,gifDecoder.getDurationUs());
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
            // Returns at once if setup has already run. An interrupt ends the wait and is kept
            // on the thread.

            //未收到通知前, 循环等待.
            while(!frameReady){
                try {
                    frameLock.wait();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return frameReady;
    }

    public final GifDecoder2 getDecoder(){
        return gifDecoder;
    }

    @Override
    public final void drawFrame() {
        // Layer-local time: for example composition time 3,000,000 us with a layer start of
        // 1,000,000 us asks for the frame at 2,000,000 us.
        long input_pts=this.currentPtsUs-getStartTimeOfComp();

        if(input_pts != lastPts || lastFrameIndex == -1){
            boolean ret=gifDecoder.readFrame(pixelBuffer,input_pts);
            if(!ret){
                LSOLog.e("gif layer get frame error . want pts: "+input_pts);
            }
            lastPts=input_pts;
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
        if(gifDecoder!=null) {
            gifDecoder.release();
            gifDecoder = null;
        }
    }




}
