/*
 * Decodes a video file on its own thread and feeds its frames, thinned to a minimum interval, into
 * an Nv12FrameProcessor; getFrame returns bitmaps from that processor's frame writer. Callers
 * first run initDecoder, which creates and starts the processor, and createRenderer, which opens a
 * FrameSeekReader on the path; they may then call setRange, and finally start4, which runs
 * decodeLoop. decodeLoop seeks, reads frames until the reader ends or passes endUs, and pushes
 * each frame it keeps. When it ends, it tells the processor either to finish or to stop.
 * pushBitmap and isFrameOutOfRange check caller timestamps against the decoded duration, which
 * becomes the last kept frame's time once decoding has finished.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AEVideoFramePool implements Runnable
{  
    private VideoMediaInfo  videoInfo;
    private int width;
    private int height;
    private int rotation;//角度.

    private FrameSeekReader renderer;

    /**
     * Set by start4 and cleared by stop. decodeLoop reads it to keep looping, and in its finally
     * block to choose between requestStop (still true, so the loop ended on its own) and stop
     * (false, so stop() was called).
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private AtomicBoolean shouldStop =new AtomicBoolean(false); //停止.

    /**
     * The single buffer that each frame is read into before it is pushed to the processor.
     */
    private byte[] frameBuffer = null; //解码数据.
    /**
     * Minimum spacing between kept frames: 1000000/25 = 40000 us, so at most 25 frames per media
     * second pass through unless setFrameInterval changes it.
     */
    private long frameIntervalUs = 1000000 / 25;
    /**
     * Set true only at the end of decodeLoop. Once it is true, start4 will not start another
     * thread and getEffectiveDurationUs returns lastFrameUs instead of the media duration.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);
    private boolean loop=true;
    private String path;

    private long startUs=0;
    /**
     * A frame with a pts above this ends decodeLoop.
     */
    private long endUs=Long.MAX_VALUE;   //默认播放到末尾.
    /**
     * Pts of the last frame pushed to the processor, or -1 before any. It drives the interval
     * thinning, and after decoding it is the effective duration.
     */
    private long lastFrameUs=-1;

    public AEVideoFramePool(VideoMediaInfo videoInfo,String inputFile){
        this.width=videoInfo.vWidth;
        this.height=videoInfo.vHeight;
        this.rotation=(int)videoInfo.vRotateAngle;
        this.videoInfo=videoInfo;

        // The buffer holds width*height*3/2 bytes; for example, 1280x720 gives 1,382,400 bytes.
        this.frameBuffer =ScaleUtil.allocByteArray(width * height * 3 / 2);

        path=inputFile;
    }
 


	private void decodeLoop(){
        finished.set(false);
        // Kept in a local so the loop still has a valid array after stop() sets frameBuffer to
        // null.
        byte[] buffer=this.frameBuffer;
        try{
        //seek to start.
        renderer.seekBefore( buffer);
      
        long frameUs=-1;
        boolean drawFrame;
        while(this.running.get() && !renderer.isEnded()){
        	frameUs=this.renderer.readNextFrame(buffer);
            // A frame whose pts does not move past the last kept frame is skipped without being
            // pushed, for example a repeated or out-of-order timestamp.
            if(frameUs<=lastFrameUs){
            	continue;
            }
            // Because running is still true when this break is taken, the finally block ends the
            // processor with requestStop.
            if(frameUs>endUs){ //大于结束时间
                break;
            }
            // Thinning trace for 30 fps input with a 40000 us interval: 0 is kept (lastFrameUs was
            // -1); 33333 is skipped because it is below 40000; 66666 is kept; 100000 is skipped
            // because it is below 106666; 133333 is kept. Skipped frames do not move lastFrameUs.
            long nextFrameUs=lastFrameUs+frameIntervalUs;
            //小于间隔.
            if(lastFrameUs>=0 && frameUs<nextFrameUs){
                drawFrame=false;
            }else{
                drawFrame=true;
                lastFrameUs=frameUs;
            }
            if(drawFrame){
                this.videoDecoder.pushFrame(buffer,frameUs);
            }
        }
        }finally{
        // Runs on every exit, including an exception from the reader, so the reader is released
        // and the processor is signalled.
        this.renderer.release();
        // Still running means the reader ended or endUs was passed. requestStop lets the processor
        // draw what is left in its queue and then finish its output; otherwise stop() has already
        // run and the processor is stopped.
        if(this.running.get()){
        	this.videoDecoder.requestStop();
        }else{
        	this.videoDecoder.stop();
        }
        finished.set(true);
        this.running.set(false);
        LSOLog.d("AE video framePool is finish...");
        
        // Sets done and wakes one thread waiting on lock, if any, after finished and running have
        // been updated.
        synchronized (lock){
            done = true;
        	lock.notify();
        }
        }
    }
    
    
    private volatile boolean done=false;
    private final Object lock =  new Object();
    
    
    /**
     *  获取最终输出的帧位图.
     *  有可能是录制结束的位图.
     *  有可能是正在录制的一帧位图.
     *
     * @return  返回位图.
     */
    public final Bitmap getFrame(){
        // Returns null until initDecoder has run and the processor has created its frame writer.
        if(this.videoDecoder!=null && this.videoDecoder.frameWriter!=null){
            return this.videoDecoder.frameWriter.getBitmap();
        }else{
            return  null;
        }
    }

    public final  void setScaleMode(int mode){
        if(this.videoDecoder!=null){
             this.videoDecoder.setScaleMode(mode);
        }
    }
    
    /**
     * Created once by initDecoder. Each setter in this class forwards to it and does nothing while
     * it is null.
     */
    private Nv12FrameProcessor videoDecoder;
    /**
     * 初始化解码器.
     * @param vW  指定一个输出的宽高.
     * @param vH
     */
    public final void initDecoder(int vW,int vH){
    	if(this.videoDecoder==null){
    		 // The source size and rotation come from the media info, and vW and vH give the
    		 // output size. start3 starts the processor's render thread straight away.
    		 this.videoDecoder=new Nv12FrameProcessor(this.width,this.height,rotation,vW,vH);
             this.videoDecoder.start3();
        }
    }

    public final void setFrameInterval(long us){
        // decodeLoop reads this on every iteration, so a change applies from the next frame.
        frameIntervalUs=us;
    }
    public final void setRange(long start,long end){
         this.startUs=start;
         this.endUs=end;
         // The reader gets the range only if createRenderer has already run; decodeLoop applies
         // endUs in either case.
         if(this.renderer!=null){
        	 this.renderer.setSeekRange(start,end);
         }
    }
    
    public final void setLoop(boolean b){
        this.loop=b;
    }

    /**
     *  时间超出可用时长时, 循环模式下折回到时长以内, 否则返回false.
     * @param b
     * @param us
     * @return
     */
    public synchronized final boolean pushBitmap(Bitmap b, long us){
    	if(this.videoDecoder!=null){
		    	// In loop mode, a timestamp past the duration is wrapped back into it. For
		    	// example, with a duration of 5,000,000 us, 12,300,000 becomes 7,300,000 and then
		    	// 2,300,000. Without loop mode the call returns false.
		    	long maxDuration=getEffectiveDurationUs();
		        if(us>maxDuration){
		             if(this.loop==true){
		                 while (us>maxDuration && maxDuration>0){
		                     us-=maxDuration;
		                 }
		                 // If the duration is zero or negative, for example -1 when decoding
		                 // finished with no frame kept, the loop never runs and the time becomes
		                 // 0.
		                 us=(us<0 || maxDuration<=0)?0:us;
		             }else{
		                 return false;
		             }
		        }
		        return this.videoDecoder.pushBitmap(b,us);
	    }else{
	    		return false;
	    }
    }

    /**
     * 获取当前可以使用的最大时间,
     *  如果解码完成,那么返回的是实际的时间,
     * @return
     */
    private long getEffectiveDurationUs(){
        // After decoding this is the pts of the last kept frame, which can be earlier than the
        // media duration when endUs cut decoding short or the tail was thinned.
        if(finished.get()){
            return lastFrameUs;
        }else{
            return videoInfo.getDurationUs();
        }

    }
    /**
     * @param degree  0 -360 度.
     */
    public final void setRotationAngle(int degree){
        if(this.videoDecoder!=null){
            this.videoDecoder.setRotation(degree);
        }
    }

    public final void setScaledSize(int w,int h){
        if(this.videoDecoder!=null){
            this.videoDecoder.setScaledSize(w,h);
        }
    }

    public final boolean createRenderer(){
        // Must run before start4, because decodeLoop uses renderer without a null check. Returns
        // true in every case.
        this.renderer=new FrameSeekReader(path,width, height, (videoInfo.vPixelFmt==null)?true:false);
        return true;
    }

    public synchronized final boolean isFrameOutOfRange(long us){
        long maxDuration=getEffectiveDurationUs();
        // Only non-loop mode reports out of range. For example, with an effective duration of
        // 5,000,000 us, 5,000,001 gives true, while any value gives false in loop mode.
        if(this.loop==false){
            if(us>maxDuration){
                return  true;
            }else{
                return  false;
            }
        }else{
            return  false;
        }
    }


    public final  void start4(){
        // Starts the decode thread at most once per instance: running blocks a second start while
        // decoding, and finished blocks it afterwards. The processor must already exist.
        if(!running.get() && !finished.get() && this.videoDecoder!=null){
            running.set(true);
            Thread thread=new Thread(this);
            thread.start();
        }
        
    }
    public final void setTint(int color){
        if(this.videoDecoder!=null){
            this.videoDecoder.setTintColor(color);
        }
    }
   
    public final void setPosition(int x ,int y){
        if(this.videoDecoder!=null){
            this.videoDecoder.setPosition(x,y);
        }
    }
   
    public final void stop(){
      // decodeLoop sees running become false at its next check and takes the stop path in its
      // finally block; the processor is stopped here directly as well.
      this.running.set(false);
      
      this.shouldStop.set(true);
      if(this.videoDecoder!=null){
          this.videoDecoder.stop();
      }
      // decodeLoop keeps its own reference to the array, so clearing the field does not break a
      // loop that is still running.
      frameBuffer=null;
    }
   
    public final void setRotation(int degree){
        if(this.videoDecoder!=null){
            this.videoDecoder.setRotation(degree);
        }
    }
    

    @Override
    public final void run(){
        try{
            // Cleanup has already run in decodeLoop's finally block; only the exception is logged
            // here.
            this.decodeLoop();
        }catch(Exception e){
            e.printStackTrace();
            LSOLog.e("AE Decoder error",e);
        }
    }
    
}
