/*
 * Wraps an AeRenderer and builds a layered AE composition on it: a video layer, one AE json layer,
 * an MV layer, and bitmap or logo layers, each added only while the renderer is not released.
 * prepare reads the duration from the renderer, configures it with the current first-layer flag,
 * and rejects long or oversized compositions. startAeRender starts the renderer only after prepare
 * succeeds. feedFrame passes NV21 frames to the renderer, wrapping the timestamp into the duration
 * when looping is on. retain and release share a reference count that tears the renderer down
 * once.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import ae.calvolor.CompositionHolder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AE合成资源, 由第一层视频图层, 第二层AE图层和第三层MV视频图层组成.
 */
public class LSOAeCompositionAsset {   
    
    /**
     * Stored by addSecondLayer even when the layer it returns is null, and handed back by
     * getDrawable.
     */
    private CompositionHolder drawable;
    
    private boolean secondLayerAdded=false;
    
    private boolean looping=false;

    /**
     * Starts true and becomes false only when addFirstLayer gets a non-null layer; prepare passes
     * the value current at that moment to renderer.configure.
     */
    private boolean firstLayerPending = true;   
    
    private boolean loopingEnabled = true;
    /**
     * Set only by prepare from the renderer, so it stays 0 until prepare runs.
     */
    private long durationUs=0;
    
    private AtomicInteger refCount = new AtomicInteger(0);
    private AtomicBoolean released = new AtomicBoolean(false);
    
    
    private AeRenderer renderer = new AeRenderer();
    
    public final int getWidth(){
        if(renderer!=null){
            return renderer.getWidth();
        }else
            return 640;
    }
    
    public final int getHeight(){
        if(renderer!=null){
            return renderer.getHeight();
        }else
            return 640;
    }
    
    
    /**
     * With looping off and a duration of 5,000,000 us, 5,000,001 returns true and 5,000,000
     * returns false; with looping on the result is always false.
     */
    public final synchronized boolean isTimeBeyondDuration(long currentTimeUs){
        if(!loopingEnabled){
            if(currentTimeUs>durationUs){
                return true;
            }else
                return false;
        }else{
            return false;
        }
    }
    
    /**
     * True means no video layer has been added successfully yet, since it returns the pending
     * flag.
     */
    public final boolean isFirstLayerAvailable() {
        return firstLayerPending;
    }
    
    public final void retain() {
        synchronized (this) {        
             refCount.incrementAndGet();  
        }
    }

    /**
     * Each call decrements the count; only the call that first takes it to zero or below wins
     * compareAndSet and releases the renderer, so later calls do nothing more. Without a prior
     * retain, one release is enough.
     */
    public void release(){
        int count=refCount.decrementAndGet();
        if ((count <= 0) && released.compareAndSet(false, true)) {
            if(renderer!=null){
                renderer.release(); 
            }
            LSOLog.d("LSOAeCompositionAsset released...");
            released.set(true);
        }
    }
   
    /**
     * Returns false when the renderer is null, or when looping is off and the time is past the
     * duration; a time equal to the duration is fed unchanged.
     */
    public final synchronized boolean feedFrame(byte[] nv21,long currentTimeUs){
      
        if (renderer != null) {
            if (currentTimeUs > durationUs) {
                if (loopingEnabled) {
                    // 循环时, 把时间折回到一个时长周期之内
                    while (true) {
                        // Example: duration 3,000,000 and time 7,500,000 subtract twice to
                        // 1,500,000. The durationUs > 0 test stops endless looping while the
                        // duration is still 0, and the time is then fed unwrapped.
                        if (durationUs > 0 && currentTimeUs > durationUs) {
                            currentTimeUs = currentTimeUs - durationUs;
                        } else {
                            break;
                        }
                    }
                    return renderer.feedFrame(nv21, currentTimeUs);
                } else
                    return false;
            } else {
                return renderer.feedFrame(nv21, currentTimeUs);
            }
        }else
            return false;
          
    }
   
    /**
     * 启动AE渲染.
     * 
     * 注: prepare失败时, 不会启动渲染.
     */
    public void startAeRender(){
        if(prepare()){
            renderer.start();
        }
     }
    
    /**
     * 准备AE渲染.
     * 
     * 注: 时长大于30秒, 或时长大于15秒且资源大于720P时, 返回false.
     */
    public boolean prepare(){        
        if(renderer!=null && renderer.isInitialized()){           
            this.durationUs = renderer.getDurationUs();
            renderer.configure(firstLayerPending);
            
            // 30 * 1000 * 1000 is 30,000,000 us; the second rule compares pixel area with 921,600,
            // so 1920x1080 at 20 s fails while 1280x720 passes.
            if (durationUs > 30 * 1000 * 1000) {
                LSOLog.e("LSOAeCompositionAsset current not support duration >30s.大于30秒不支持; 或");
            }else if(durationUs>15*1000*1000 && 
                    getWidth()*getHeight() >(1280*720)) {  
                LSOLog.e("LSOAeCompositionAsset 资源请勿大于 720P.");
            }else
                return true;
        }
        
        return false;
    }   
    
    public void setLooping(boolean bLooping) {
        this.loopingEnabled=bLooping;
    }
  
    
    @Override
    public void finalize() throws Throwable {
        super.finalize();

        // Counts as one release, so the renderer is freed here only if this decrement reaches zero
        // or below.
        release();
        LSOLog.d("LSOAeCompositionAsset finalize...");
    }

    
    public BitmapLayer addBitmapLayer(ArrayList<Bitmap> bmpList,long startTimeUs,boolean bloop){
       
        if(renderer!=null && !renderer.isReleased() && bmpList!=null){
            return renderer.addBitmapList(bmpList, startTimeUs, bloop);
        }else{
            LSOLog.e("LSOAeCompositionAsset 增加图片图层失败...");
            return null;
        }
    }
    
    
    
    /**
     * 增加第一层.此中为视频图层.
     * 
     * @param videoPath
     *        即第1层的视频路径.
     *        
     * @return AE视频图层对象, 失败时返回null.
     */
   
    public AEVideoLayer addFirstLayer(String videoPath) {

        // The first-layer flag is cleared only when the renderer returns a layer, so a failed add
        // keeps it pending.
        if(renderer!=null && !renderer.isReleased() && FileUtils.fileExists(videoPath)) {
            AEVideoLayer layer=renderer.addVideoLayer(videoPath);
            if(layer!=null){
                firstLayerPending=false;
            }
            return layer;
        }
        return null;
    }
    
    public AEMVLayer addThirdLayer(String maskPath,String colorPath) {
        if(renderer!=null && !renderer.isReleased() && maskPath!=null && colorPath!=null){
             AEMVLayer aeLayer= renderer.addMvLayer(maskPath,colorPath);
             if(aeLayer==null){
                 LSOLog.e("LSOAeCompositionAsset addThirdLayer MV Video error.");
             }
             return aeLayer;
        }else{
            return null;
        }
    }

    
    public AEJsonLayer addSecondLayer(CompositionHolder drawable){
       
        // Only one successful json layer is allowed; a failed add leaves the flag false, so it can
        // be retried.
        if(secondLayerAdded){
            LSOLog.e("已经增加第二层(AE图层). 请确认你的增加顺序.");
            return null;
        }
       
        if(renderer!=null && !renderer.isReleased()){
            AEJsonLayer aeLayer=renderer.addJsonLayer(drawable);
            if (aeLayer == null) {
                LSOLog.e("LSOAeCompositionAsset addSecondLayer error.");
            }
            secondLayerAdded=(aeLayer!=null) ;
            this.drawable=drawable;
            return aeLayer;
        }else{
            return null;
        }
    }

    public CompositionHolder getDrawable(){
        return drawable;
    }
        

    public BitmapLayer addBitmapLayer(Bitmap bmp){       
        if(renderer!=null && !renderer.isReleased() && bmp!=null){
            return renderer.addBitmap(bmp);
        }else{
            LSOLog.e("LSOAeCompositionAsset 增加图片图层失败...");
            return null;
        }
    }

    public BitmapLayer addLogoLayer(Bitmap bmp, LSOLayerPosition pos) {
        if(renderer!=null && !renderer.isReleased() && bmp!=null){
            return renderer.addLogo(bmp, pos);
        }else{
            LSOLog.e("LSOAeCompositionAsset 增加图片图层失败...");
            return null;
        }
    }
}
