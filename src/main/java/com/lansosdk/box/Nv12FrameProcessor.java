/*
 * Renders NV12 frames pushed by a producer into an offscreen EGL surface on its own thread and
 * hands the read-back pixels to a FrameWriter. start3 aligns the output size, starts the writer
 * and then starts run. run sets up the GL context, renderer, scale and position once, then loops:
 * it draws the next queued frame with the current tint and reads the result through a PBO into
 * pboBuffer for the writer. pushFrame waits while the queue is full. requestStop finishes the
 * writer once the queue is empty, and stop cancels it.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.concurrent.atomic.AtomicBoolean;

public final class Nv12FrameProcessor implements Runnable
{
    private final Object lock = new Object();
    private PboReadBuffer pboReader = null; //nv12的图层数据必须使用pbo读
    private AtomicBoolean running = new AtomicBoolean(false);
    private AtomicBoolean finished = new AtomicBoolean(false);
    private int width;
    private int height;
    private FrameQueue frameQueue;
    /**
     * Null until start3 runs, so pushBitmap returns false until then.
     */
    public FrameWriter frameWriter;
    private int  scaledWidth,scaledHeight;
    private int  scaleMode = LSOScaleMode.VIDEO_SCALE_ASPECT_FILL;
    /**
     * Read on every draw, so setTintColor takes effect from the next frame. The defaults are 0,0,0
     * with alpha 1.
     */
    private float tintRed=0f, tintGreen=0f, tintBlue=0f, tintAlpha=1f;
   
    /**
     * -1 in either coordinate makes run centre the frame.
     */
    private int posX,posY;
    private int frameSize;
    private int outWidth,outHeight;
    private AtomicBoolean stopRequested=new AtomicBoolean(false);
    private int rotation=0;
    /**
     * Fixed by the constructor. rotation is this value plus the degree passed to setRotation.
     */
    private int baseRotation=0;
    private byte[] pboBuffer=null;

    /**
     * Pts of the previously drawn frame. readFrameFromPbo sends it with the next read before it is
     * updated.
     */
    private long timestamp=0;
    public Nv12FrameProcessor(int mW, int mH, int rotata, int outW, int outH)
    {
        width = mW;
        height = mH;

        baseRotation=rotata;
        rotation=rotata;
        outWidth=outW;
        outHeight=outH;

        int buffSize=YuvSizeUtil.Companion.getBufferSize(mW,mH,3,2);

        frameQueue = new FrameQueue(buffSize,3);

        finished.set(false);

        // A scaled size of 0 means none was set, and run then falls back to computeSampleSize.
        scaledWidth=0;
        scaledHeight=0;
        posX=-1;
        posY=-1;
    }

    
    /**
     * When readInto returns false, the failure is only logged and nothing reaches the writer for
     * this call.
     */
    private void readFrameFromPbo(){
        boolean ok=this.pboReader.readInto(pboBuffer);
        if(ok){
            frameWriter.pushFrame(pboBuffer,timestamp);
        }else{
            LSOLog.w("read frame from pbo error. not ready.");
        }
    }
    public final  void start3(){
        if(!running.get() && !finished.get()){
            running.set(true);
            // Aligned before both the writer and the render thread are created, so both use the
            // same aligned size.
            outWidth= ScaleUtil.alignTo32(outWidth);
            outHeight= ScaleUtil.alignTo32(outHeight);
            
            int rgbStride=PboReadBuffer.alignStride(outWidth);

            // The writer's frame size is the PBO row stride times the aligned height.
            this.frameSize= rgbStride*outHeight;
            this.frameWriter=new FrameWriter(outWidth,outHeight,frameSize);
            this.frameWriter.start();

            Thread thread=new Thread(this);
            thread.start();
        }
    }
    
    public final void setScaleMode(int mode){
         this.scaleMode=mode;
    }
    public final void setScaledSize(int w,int h){
            scaledHeight=h;
            scaledWidth=w;
    }
    public final  void pushFrame(byte[] data,long us){
        // Polls every 10 ms while the queue is full. If the processor stops in the meantime and
        // the queue is still full, the frame is dropped without an error.
        while(!this.frameQueue.hasSpace() && this.running.get()){
            ScaleUtil.sleepMs(10);
        }
        if(this.frameQueue.hasSpace()){
            this.frameQueue.push(data, us, 0);
        }
    }
    
    public synchronized final boolean pushBitmap(Bitmap bitmap,long us){
        if(frameWriter!=null){
            return frameWriter.pushBitmap(bitmap,us);
        }else{
            return false;
        }
    }
    public final void requestStop()
    {
        stopRequested.set(true);
    }

    public final void setTintColor(int color){
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);
        
        // Each channel is scaled to 0..1. For example, 0xFF808080 gives r = g = b = 128/255 ≈
        // 0.502 and alpha 1.
        tintRed = ((float) r)/255.0f;
        tintGreen = ((float) g)/255.0f;
        tintBlue = ((float)b)/255.0f;
        tintAlpha = ((float) a)/255.0f;
    }

   
    public final void setPosition(int x ,int y){
        posX=x;
        posY=y;
    }
    
    public final void stop(){
    	// After run has finished, only the writer still needs cancelling. Before that, clearing
    	// running makes run leave its loop and cancel the writer itself.
    	if(this.finished.get()){
    		if(this.frameWriter!=null){
    			this.frameWriter.cancel();
    		}
    	}
        this.running.set(false);
    }
  
    public final void setRotation(int degree){
        // Adds the degree to the base rotation and subtracts 360 once if the sum is above 360. For
        // example, 90 + 300 = 390 becomes 30. run reads rotation only once, before its loop.
        int newRotation=this.baseRotation+degree;
        this.rotation=newRotation;
        if(this.rotation>360){
            this.rotation=this.rotation-360;
        }
    }

    @Override
    public final void run(){
        try{
            EglHelper eglHelper=new EglHelper();
	        eglHelper.initPbuffer(outWidth,outHeight);
	        eglHelper.makeCurrent();
	
	        // running was already set by start3 before this thread started.
	        
	        GlViewport.setSize(this.outWidth,this.outHeight);
	        GlViewport.reset();
            this.pboReader=new PboReadBuffer(outWidth, outHeight);

            int rgbStride=PboReadBuffer.alignStride(outWidth);
            pboBuffer=new byte[rgbStride * outHeight];

            int tempW,tempH;
            // At 90 or 270 degrees the source is swapped to its displayed orientation before
            // scaling; for example, 1920x1080 is scaled as 1080x1920.
            if(rotation==90 || rotation==270){
                tempW=this.height;
                tempH=this.width;
            }else{
                tempW=this.width;
                tempH=this.height;
            }
            Nv12Renderer renderer=new Nv12Renderer(this.width,this.height,rotation,this.outWidth,this.outHeight);
            renderer.init();

            FloatSize scaledV;
            // Chooses the scaled size once: fitSizeToBounds for ASPECT_FILL, computeSampleSize for
            // ASPECT_FIT, and for any other mode the size from setScaledSize, or computeSampleSize
            // if either dimension is 0.
            if (this.scaleMode == LSOScaleMode.VIDEO_SCALE_ASPECT_FILL) {
                scaledV= ScaleUtil.fitSizeToBounds(tempW, tempH, this.outWidth, this.outHeight);
            } else if (this.scaleMode == LSOScaleMode.VIDEO_SCALE_ASPECT_FIT) {
                scaledV= ScaleUtil.computeSampleSize(tempW, tempH, this.outWidth, this.outHeight);
            } else {
                if (this.scaledWidth != 0 && this.scaledHeight != 0) {
                    scaledV=  new FloatSize(this.scaledWidth, this.scaledHeight);
                } else {
                    scaledV= ScaleUtil.computeSampleSize(tempW, tempH, this.outWidth, this.outHeight);
                }
            }
            renderer.setScaledValue(scaledV.width,scaledV.height);
                     
            if(this.posX==-1 || this.posY==-1){
                renderer.setPosition(this.outWidth/2.0f, this.outHeight/2.0f);
            }else{
                // Flips y from a top-based to a bottom-based coordinate. For example, with
                // outHeight 1280, posY 100 becomes 1180.
                renderer.setPosition(posX,this.outHeight-posY);
            }

	        while(this.running.get()){
                if(this.frameQueue.hasFrame()){
                    // The frame stays queued until prepareDraw succeeds and is only then popped.
                    // If prepareDraw fails, running is cleared and the output is cancelled after
                    // the loop.
                    EncodedPacket item=this.frameQueue.peek();
                    renderer.renderFrame(item.data,baseRotation);

                    if(LayerShader.prepareDraw(this.tintRed,this.tintGreen,this.tintBlue,this.tintAlpha,4)){
                        this.frameQueue.pop();
                        renderer.drawFrame();
                        renderer.present();
                        LayerShader.finishDraw();

                        // The read goes to the writer with the previous frame's pts, and only then
                        // is timestamp moved to this frame's pts.
                        readFrameFromPbo();
                        timestamp=item.pts;
                    }else{ 
                        this.running.set(false);
                        break;
                    }
                }else{
                    // A stop request is checked only when the queue is empty, so frames already
                    // queued are still drawn before the output finishes.
                    if(stopRequested.get()){
                        break;
                    }
                    ScaleUtil.sleepMs(12);
                }
            }
	        // If running is still true, the exit came from requestStop, so the output is finished.
	        // If it is false, stop() was called or a draw could not be prepared, and the output is
	        // cancelled.
	        if(this.running.get()){
                // One more read after the loop, sent with the last drawn frame's pts, before the
                // writer is finished.
                readFrameFromPbo();
                this.frameWriter.finish();
            }else { //异常终止了解码.
                this.frameWriter.cancel();
            }
            this.finished.set(true);

            renderer.release();

            eglHelper.release();

            this.running.set(false);
        }catch(Exception e){
            if(this.running.get()){
            }
            e.printStackTrace();
            LSOLog.e("NV12 process run is error!!!",e);
        }

    }
    
}
