/*
 * Holds one layer's state inside a composition and runs the GPU chain that turns the layer's input
 * texture into its drawn output. The layer keeps the source size and duration, its placement in
 * composition coordinates, and its time window. Setup runs in order: setSource, then
 * setCompAndViewSize (which builds the LayerRenderer2 from the source size), then start. Each
 * frame, setLastFilterId supplies a texture and drawFBO passes it through processFrame and the
 * renderer. Filter, mask and matting changes made from other threads are queued under lock or
 * maskLock and applied at the top of processFrame. isInDisplayRange decides from playback time
 * whether the layer is shown, and calls onHide on leaving range.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Range;
import android.view.Surface;
import android.view.View;

import com.lansosdk.box.matting.GreenMattingDefaults;

import app.filters.BitmapTextureFilter;
import filters.BitmapTextureFilterImpl;
import app.filters.DualFilter;
import app.filters.ShaderFilter;
import app.filters.SplitFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base for layer kinds told apart by the integer layerType given to the constructor. The base
 * returns fixed defaults from isFrameReady, getSurface, getLayerIndex and the lifecycle hooks, and
 * logs an error from type-specific calls such as pushNV21Data, so a subclass for a given type
 * overrides them.
 */
public abstract class LSOCamLayer implements ILayerInterface{

    /**
     * Optional per-frame hook called inside processFrame after any pre-beauty matting and before
     * beauty. A return value other than -1 replaces the texture, and an exception is logged and
     * the current texture kept. release calls its onReleaseOnGPU unless markReleased ran first.
     */
    public OnLayerTextureOutListener onLayerTextureOutListener;

    /**
     * Recorded by setScaleType; setScaledValue puts it back to NONE because a manual size no
     * longer follows a scale rule.
     */
    public LSOScaleType scaleType=LSOScaleType.NONE;
    private LayerRenderer2 renderer;
    /**
     * Source pixel size from setSource. Every pass in processFrame renders at this size, and
     * setScaleType uses it as the input to its size computation.
     */
    public  int originalWidth,originalHeight;

    /**
     * Composition size from setCompAndViewSize. Positions use this space with the origin at the
     * top left; setPosition flips Y for the renderer.
     */
    public  int compWidth,compHeight;

    /**
     * Displayed size in composition units. It starts as the source size in setSource, is replaced
     * by setScaleType or setScaledValue, and drives getCurrentRectInView and the position presets.
     */
    public  float layerWidth,layerHeight;

    public long originalDurationUs; //原素材的持续时间!

    /**
     * Preview view size, used to map between view and composition coordinates and passed to
     * engine.init in start.
     */
    private int viewWidth,viewHeight; //预览view的大小.

    private int outputIndex=0;

    /**
     * Kept exactly as passed to setRotation; only the copy sent to the renderer is brought into
     * 0..360.
     */
    private float rotation;
    private float positionX,positionY;
    /**
     * Size computed by the last setScaleType, which resetLayout restores. Both stay 0 until
     * setScaleType runs.
     */
    private float defaultWidth,defaultHeight;
    private float scaleWidth,scaleHeight;
    private String tag = "";

    private String originalPath=null;

    /**
     * Composition time of the frame being drawn. isInDisplayRange clamps it to currentTimeUs, and
     * processFrame subtracts startTimeOfComp from it to get the time passed to filters.
     */
    public long playbackTimeUs=0;

    private Object userObject = null;

    /**
     * Upper bound for playbackTimeUs in isInDisplayRange. While looping, getDisplayDurationUs
     * measures the elapsed display time up to this value.
     */
    long currentTimeUs;

    /**
     * Length of time the layer shows, counted from startTimeOfComp. setSource sets it to the full
     * source duration and setCutDurationUs sets it to the cut span.
     */
    private long displayDurationUs,startTimeOfComp=0;

    private long cutOffsetUs=0;

    private boolean mirrorX,mirrorY;

    private Context context;
    private BeautyFilter beautyFilter;

    /**
     * When true, isInDisplayRange applies no end time and getDisplayDurationUs reports elapsed
     * time. setCutDurationUs and setDisplayDurationUs both clear it.
     */
    private AtomicBoolean looping=new AtomicBoolean(false);
    private int frameIndex=0;

    private long cutEndTimeUs=0;
    private long cutStartTimeUs=0;
    /**
     * Set by markReleased; when true, release skips the listener's onReleaseOnGPU.
     */
    private  boolean released=false;
    private AtomicBoolean touchEnabled=new AtomicBoolean(true);
    private AtomicBoolean touching=new AtomicBoolean(false);

    private  int layerType;

    /**
     * Makes start run renderer.setup and engine.init once; release clears it.
     */
    public AtomicBoolean initialized=new AtomicBoolean(false);


    /**
     * Remembers whether the last isInDisplayRange check returned true, so onHide fires once per
     * move out of range and not on every frame.
     */
    private AtomicBoolean displayed =new AtomicBoolean(false);
    private AtomicInteger visibility =new AtomicInteger(View.VISIBLE);

    private float touchRotateAngle=0;

    private LSOLayerPosition layerPosition=LSOLayerPosition.NONE;

    /**
     * Set by the preset overload of setPosition just before it calls the coordinate overload, so
     * that overload keeps the preset instead of resetting layerPosition to NONE.
     */
    private boolean positionPreset=false;

    private boolean mirrorPending=false;

    private float opacityPercent=1.0f;

    /**
     * Only the LayerDrawer is built here; the renderer needs the composition size and is created
     * in setCompAndViewSize.
     */
    public LSOCamLayer(int type) {
        layerType=type;
        engine=new LayerDrawer();
    }

    /**
     * Guards the filter lists, beautyFilter creation, and the use of greenMatting and the filters
     * in processFrame and release.
     */
    private Object lock = new Object();
    /**
     * Filters queued by the API methods. processFrame moves additions into filters and releases
     * removals on the rendering thread.
     */
    private List<LayerFilter> pendingAddFilters = new ArrayList<LayerFilter>();
    private List<LayerFilter> pendingRemoveFilters = new ArrayList<LayerFilter>();

    private List<LayerFilter> filters = new ArrayList<LayerFilter>();

    /**
     * Chooses where green matting runs in processFrame: false runs it before the listener and
     * beauty, true runs it after them.
     */
    private boolean afterGreenMatting=false;

    /**
     * Texture id handed between frames. setLastFilterId sets it, drawFBO replaces it with the
     * output, and -1 makes drawFBO, runFilter and endFilter skip their work.
     */
    private int lastFilterId;
    private LayerDrawer engine;

    public int getLayerIndex(){ return 0;}


    /**
     * Returns 0 in both cases. A second call before release does nothing. renderer must already
     * exist, so setCompAndViewSize has to run first.
     */
    public int start(){
        if(initialized.get()){
            return 0;
        }
        initialized.set(true);
        renderer.setup();
        engine.init(viewWidth,viewHeight);
        return 0;
    }

    /**
     * Resets the stored position to the composition center, for example 360,640 for 720x1280,
     * without telling the renderer. The renderer is built only on the first call, from the source
     * size set earlier by setSource.
     */
    public final void setCompAndViewSize(int comW,int comH,int vW,int vH) {
        compWidth=comW;
        compHeight=comH;
        positionX=comW/2.0f;
        positionY=comH/2.0f;
        viewWidth=vW;
        viewHeight=vH;
        if(renderer==null){
            renderer=new LayerRenderer2(originalWidth,originalHeight, comW,comH);
        }
    }
    public final void setCurrentTimeUs(long timeUs){
        currentTimeUs=timeUs;
    }
    /**
     * 设置上下文,
     */
    public final void setContext(Context ct) {
        context=ct;
    }


    private AtomicBoolean removedFromComp=new AtomicBoolean(false);  //是否从合成器中删除
    /**
     * 是否已从合成器中删除
     */
    public boolean isRemovedFromComp(){
        return removedFromComp.get();
    }

    /**
     * Cut end and display duration go back to the full source length, but cutStartTimeUs is left
     * unchanged. Call this before setCompAndViewSize, because the renderer takes the source size
     * when it is created.
     */
    public final void setSource(String path,int w,int h,long durUs){
        originalPath=path;
        originalWidth=w;
        originalHeight=h;
        originalDurationUs=durUs;

        cutEndTimeUs=durUs;
        layerWidth=w;
        layerHeight=h;
        rotation=0;

        displayDurationUs=durUs;
    }
    public final void setLastFilterId(int id){
        lastFilterId=id;
    }

    public  boolean isFrameReady(){
        return false;
    }

    /**
     * Always reports success; the value is only read later by isInDisplayRange and processFrame.
     */
    public final boolean setPlaybackTimeUs(long currentUs) {
        playbackTimeUs =currentUs;
        return true;
    }

    /**
     * Output of processFrame feeds the renderer, and the renderer's output becomes lastFilterId,
     * which is the texture for whatever reads it next. An input of -1 is logged and nothing is
     * drawn.
     */
    public void drawFBO() {
        if(lastFilterId==-1){
            LSOLog.e("drawFBO last filter id  is -1. error.");
        }else{
            lastFilterId=processFrame(lastFilterId);
            lastFilterId=renderer.render(lastFilterId);
            if(lastFilterId==-1){
                LSOLog.e(" last filter id  is -1. error.");
            }
        }
    }
    /**
     * Applies queued changes, then renders in this order: pre-matting, listener, beauty,
     * post-matting, filters in the order they were added, and the mask last so it cuts the
     * filtered image. Each step takes the previous step's texture and returns a new one.
     */
    private int processFrame(int texId){
        int textureOut=0;

        // Disabling matting only clears a flag. The GPU-side release happens here, on the thread
        // that renders frames.
        if(greenMattingEnabled.get()==false && greenMatting!=null){
            greenMatting.releaseOnGPU();
            greenMatting=null;
        }
        synchronized (lock) {
        // Removals are handled before additions. Every queued filter is released even if it never
        // reached filters, for example one moved out of pendingAddFilters by setFilter.
        if (pendingRemoveFilters.size() > 0) {
            for (LayerFilter filter : pendingRemoveFilters) {
                if (filters.contains(filter)) {
                    filters.remove(filter);
                }
                filter.release();
            }
            pendingRemoveFilters.clear();
        }
        if (pendingAddFilters.size() > 0) {
            for (LayerFilter filter : pendingAddFilters){

                // Skips a filter already in the active list, so re-queuing the same LayerFilter
                // object does not apply it twice.
                if(filters.contains(filter)==false){
                    filters.add(filter);
                }
            }
            pendingAddFilters.clear();
        }
        }

        // maskState 1 uploads the new bitmap, releasing the old mask filter first; 2 drops the
        // mask. Resetting to 0 makes each request run exactly once, and clearing maskBitmap drops
        // the layer's reference once the upload is done.
        synchronized (maskLock){
            if(maskState==1){
                if(maskBitmap!=null){
                    if(this.maskFilter!=null){
                        this.maskFilter.release();
                        this.maskFilter=null;
                    }
                    BitmapTextureFilter  bmpFilter = new BitmapTextureFilterImpl();
                    bmpFilter.setBitmapOnGPU(maskBitmap, maskRecycle);

                    this.maskFilter=new LayerFilter(context,bmpFilter);
                }
                maskBitmap=null;
            }
            if(maskState==2){
                if(this.maskFilter!=null){
                    this.maskFilter.release();
                    this.maskFilter=null;
                }
            }
            maskState=0;
        }

        // Time relative to the layer's own start. For example, playback 5,000,000 with start
        // 2,000,000 gives 3,000,000.
        long ptime=playbackTimeUs-startTimeOfComp;

        textureOut=texId;
        synchronized (lock) {
            if(afterGreenMatting==false){
                if(greenMatting!=null){
                    textureOut=greenMatting.renderOnGPU(context,textureOut,originalWidth,originalHeight);
                }
            }

            if(onLayerTextureOutListener!=null){
                try {
                    int ret=onLayerTextureOutListener.textureProcessOnGPU(textureOut,originalWidth,originalHeight);
                    if(ret!=-1){
                        textureOut=ret;
                    }
                }catch (Exception e){
                    LSOLog.e("LSOCamLayer onLayerTextureOutListener  error. exception is ",e);
                }
            }


            if(beautyFilter!=null){
                textureOut=beautyFilter.render(originalWidth,originalHeight,textureOut,ptime);
            }

            // With singleRender true, matteRendered stays true once set, since nothing in this
            // class clears it. So only the first pass after setup goes through the matte, and
            // later frames skip this step.
            if(afterGreenMatting==true){
                if(greenMatting!=null){
                    //这里判断, 如果上一次已经渲染完成, 这一次就不再渲染了!
                    if( (singleRender==false) || (singleRender==true && matteRendered==false) ){
                        textureOut = greenMatting.renderOnGPU(context, textureOut, originalWidth, originalHeight);

                        matteRendered=true;
                    }
                }
            }


            if (filters.size() > 0) {
                for (LayerFilter filter : filters){
                    textureOut=filter.render(originalWidth,originalHeight,textureOut,ptime);
                }
            }
            if(maskFilter!=null){
                textureOut=maskFilter.render(originalWidth,originalHeight,textureOut,ptime);
            }
        }
        return textureOut;
    }

    ///////////////################滤镜的添加和删除等功能的接口部分
    public void addFilter(ShaderFilter aFilter) {
        synchronized (lock) {

            if (aFilter != null) {
                //如果已经有了,就不加了
                for (LayerFilter filter : filters) {
                    if (filter.filter.equals(aFilter)) {
                        return;
                    }
                }

                if(aFilter instanceof SplitFilter){
                    SplitFilter splitFilter=(SplitFilter)aFilter;
                    pendingAddFilters.add(new LayerFilter(context,splitFilter.firstFilter));
                    pendingAddFilters.add(new LayerFilter(context,splitFilter.secondFilter));
                }else if(aFilter instanceof DualFilter){
                    DualFilter dualFilter=(DualFilter)aFilter;
                    pendingAddFilters.add(new LayerFilter(context,dualFilter.firstFilter));
                    pendingAddFilters.add(new LayerFilter(context,dualFilter.secondFilter));
                }else{
                    pendingAddFilters.add(new LayerFilter(context, aFilter));
                }
            }
        }
    }

    /**
     * Unpacks a SplitFilter or DualFilter the same way addFilter does and detaches both halves.
     * Only filters already applied are found; a filter still queued for addition is not affected.
     */
    public void removeFilter(ShaderFilter aFilter) {
        synchronized (lock) {
            if (aFilter != null) {
                if(aFilter instanceof SplitFilter){
                    SplitFilter splitFilter=(SplitFilter)aFilter;

                    detachFilter(splitFilter.firstFilter);
                    aFilter=splitFilter.secondFilter;
                }else if(aFilter instanceof DualFilter){
                    DualFilter dualFilter=(DualFilter)aFilter;
                    detachFilter(dualFilter.firstFilter);
                    aFilter=dualFilter.secondFilter;
                }
                detachFilter(aFilter);
            }
        }

    }
    /**
     * Queues every active LayerFilter wrapping sf, leaving filters unchanged until processFrame
     * removes and releases them.
     */
    private void detachFilter(ShaderFilter sf){
        for (LayerFilter filter : filters) {
            if (sf.equals(filter.filter)) {
                pendingRemoveFilters.add(filter);
            }
        }
    }

    /**
     * Replaces the whole chain. Active filters are cleared now and queued for release, queued
     * additions are moved to the release queue, and the new filter (or its two halves) is queued.
     * Passing null leaves no filters.
     */
    public void setFilter(ShaderFilter aFilter){
        synchronized (lock) {
            if(filters.size()>0){
                pendingRemoveFilters.addAll(filters);
                filters.clear();
            }
            pendingRemoveFilters.addAll(pendingAddFilters);
            pendingAddFilters.clear();

            if(aFilter!=null){
                if(aFilter instanceof SplitFilter){
                    SplitFilter splitFilter=(SplitFilter)aFilter;
                    pendingAddFilters.add(new LayerFilter(context,splitFilter.firstFilter));
                    pendingAddFilters.add(new LayerFilter(context,splitFilter.secondFilter));
                }else if(aFilter instanceof DualFilter){
                    DualFilter dualFilter=(DualFilter)aFilter;
                    pendingAddFilters.add(new LayerFilter(context,dualFilter.firstFilter));
                    pendingAddFilters.add(new LayerFilter(context,dualFilter.secondFilter));

                }else{
                    pendingAddFilters.add(new LayerFilter(context,aFilter));
                }
            }
        }
    }

    private LSOGreenMatting greenMatting=null;
    private AtomicBoolean greenMattingEnabled =new AtomicBoolean(false);

    /**
     * Only clears the flag; the matting object is released on the next processFrame. A later
     * setGreenMattingType before that frame turns the flag back on and keeps the same object.
     */
    public void cancelGreenMatting() {
        greenMattingEnabled.set(false);
    }

    public void cancelGreenMattingProtectRect(){
        if(greenMatting!=null){
            greenMatting.cancelGreenMattingProtectRect();
        }
    }
    /**
     * Does nothing before the renderer exists, and then the mirror flags are left as they were.
     */
    public void cancelLayerMirror() {
        if(renderer!=null){
            mirrorX=false;
            mirrorY=false;
            renderer.cancelMirror();
        }
    }
    /**
     * When true, post-beauty matting renders only once, the first time it runs; see processFrame.
     */
    public boolean singleRender=false;

    /**
     * Takes effect on the next frame. Switching it changes whether the listener and beauty see the
     * matted or the unmatted texture.
     */
    public void setAfterDoGreenMatting(boolean value){
        afterGreenMatting=value;
    }

    private boolean matteRendered=false;

    private LayerFilter maskFilter=null;
    private Object maskLock=new Object();
    private Bitmap maskBitmap=null;
    /**
     * Request code read and reset by processFrame: 0 nothing pending, 1 new bitmap to upload, 2
     * remove the mask.
     */
    private int maskState=0;
    private boolean maskRecycle =false;
    /**
     * 设置图层的蒙版.
     */
    public void setMaskBitmapWithRecycle(Bitmap maskBmp,boolean recycle){

        if(maskBmp==null || maskBmp.isRecycled()){
            return;
        }

        synchronized (maskLock){
            maskBitmap=maskBmp;
            maskState=1;
            maskRecycle=recycle;
        }
    }
    /**
     * Overwrites any pending set request, so a set followed by a cancel before the next frame
     * removes the mask.
     */
    public void cancelMaskBitmap() {
        synchronized (maskLock){
            maskState=2;
        }
    }

    /**
     * Frees every GPU-side object this layer owns. It takes maskLock inside lock, while
     * processFrame takes the two locks one after the other and never nests them. Clearing
     * initialized lets start run again.
     */
    public void release() {
        synchronized (lock) {

            if(greenMatting!=null){
                greenMatting.releaseOnGPU();
                greenMatting=null;
            }
            if (beautyFilter != null) {
                beautyFilter.release();
                beautyFilter = null;
            }
            synchronized (maskLock) {
                if (maskFilter != null) {
                    maskFilter.release();
                    maskFilter = null;
                }
            }
            for (LayerFilter filter : pendingRemoveFilters) {
                filter.release();
            }
            pendingRemoveFilters.clear();


            for (LayerFilter filter : filters) {
                filter.release();
            }
            filters.clear();


            if(renderer!=null){
                renderer.release();
                renderer=null;
            }

            if (onLayerTextureOutListener != null) {
                if (released == false) {
                    onLayerTextureOutListener.onReleaseOnGPU();
                }
            }

        }
        initialized.set(false);
    }



    private AtomicBoolean cutChanged=new AtomicBoolean(true);
    private float unusedFloat=0.0F;
    private AtomicBoolean backgroundBlur=new AtomicBoolean(false);

    /**
     * The base class does nothing for type 3, the type isBitmapLayer checks for, and logs an error
     * for every other type.
     */
    public void switchBitmap(Bitmap bmp,boolean recycle){
        if(layerType==3){
            ;
        }else{
            LSOLog.e("only bitmap layer support this method. switch bitmap error. current layer type is :"+layerType);
        }
    }

    public void pushNV21Data(byte[] nv21, int degree, boolean isHFlip, boolean isVFlip) {
        LSOLog.e("pushNV21Data error. current layer type is :"+layerType);
    }





    public  LSOAIMattingType getAIMattingType(){ return LSOAIMattingType.NONE;}
    /**
     * 设置图层的Ai类型.
     * @param type
     */
    public void setAIMattingType(LSOAIMattingType type) {

        if(layerType==11){
            ;
        }else{
            LSOLog.e("setAIMattingType error. this layer not support AI Matting...");
        }
    }

    public  void setAudioVolume(float volume) {}

    /**
     * The base class has no audio; it logs and returns full volume, 1.0.
     */
    public  float getAudioVolume() {
        LSOLog.e("get Audio  Volume error. use parent LSOLayer method");
        return 1.0f;
    }

    /**
     * Hands the current output texture to the LayerDrawer; skipped while lastFilterId is -1.
     */
    public void runFilter(){
        if(engine!=null && lastFilterId!=-1){
            engine.post(lastFilterId);
        }
    }

    private float beautyLevel=0.0f;
    /**
     * Only raises beautyPending; no level is applied here.
     */
    public void setBeautyLevel(){
        beautyPending.set(true);
    }

    /**
     * Creates the beauty filter lazily under lock. A level of 0 disables it but keeps it in place,
     * so processFrame still passes frames through it.
     */
    public void setBeautyLevel(float level){
        beautyLevel=level;
        synchronized (lock){
            if(beautyFilter==null){
                beautyFilter=new BeautyFilter(context);
            }
        }
        if(level==0.0f){
            beautyFilter.disable();
        }else{
            beautyFilter.setLevel(level);
        }
    }
    public float getBeautyLevel(){
        return beautyLevel;
    }

    @Override
    public LSOPoint getCenterPositionInView() {
        float x=  this.positionX*viewWidth/compWidth;
        float y=  this.positionY*viewHeight/compHeight;
        return new LSOPoint(x,y);
    }
    @Override
    public LSORect getCurrentRectInView() {
        float scaleW=(float)viewWidth/compWidth;
        float scaleH=(float)viewHeight/compHeight;

        float left=(this.positionX-(layerWidth/2))*scaleW;
        float top=(this.positionY-(layerHeight/2))*scaleH;

        return new LSORect( left, top, layerWidth*scaleW,layerHeight*scaleH);
    }
    public int getCompHeight() {
        return compHeight;
    }
    public int getCompWidth() {
        return compWidth;
    }
    public long getCutEndTimeUs() {
        return cutEndTimeUs;
    }
    public long getCutStartTimeUs() {
        return cutStartTimeUs;
    }
    /**
     * While looping there is no fixed length, so elapsed time is returned. For example, current
     * 8,000,000 and start 3,000,000 give 5,000,000.
     */
    public long getDisplayDurationUs(){
        if(looping.get()){
            return currentTimeUs-startTimeOfComp;
        }else{
            return displayDurationUs;
        }
    }


    /**
     * This getter and the threshold getters below ask the matting object when one exists, and
     * otherwise return GreenMattingDefaults values, so they answer even before matting is set up.
     */
    public int getGreenMattingDefaultLevel() {
        if(greenMatting!=null){
            return greenMatting.getGreenMattingDefaultLevel();
        }else{
            return GreenMattingDefaults.DEFAULT_LEVEL;
        }
    }
    public int getGreenMattingLevel() {
        if(greenMatting!=null){
            return greenMatting.getGreenMattingLevel();
        }else{
            return GreenMattingDefaults.DEFAULT_LEVEL;
        }
    }
    public float getGreenMattingShadowPercent() {
        if(greenMatting==null){
            return 1.0f;
        }else{
            return greenMatting.getShadowPercent();
        }
    }
    public float getLayerHeight() {
        return layerHeight;
    }
    public int getLayerType() {
        return layerType;
    }
    public float getLayerWidth() {
        return layerWidth;
    }
    public float getMattingBlueMaxThreshold() {
        if(greenMatting!=null){
            return greenMatting.getMattingBlueMaxThreshold();
        }else{
            return GreenMattingDefaults.BLUE_MAX_DEFAULT;
        }
    }
    /**
     * Returns a new Range on each call when no matting object exists.
     */
    public Range<Float> getMattingBlueMaxThresholdRange() {
        if(greenMatting!=null){
            return greenMatting.getMattingBlueMaxThresholdRange();
        }else{
            return new Range<>(GreenMattingDefaults.BLUE_MAX_LOWER,GreenMattingDefaults.BLUE_MAX_UPPER);
        }
    }
    public float getMattingBlueMinThreshold() {
        if(greenMatting!=null){
            return greenMatting.getMattingBlueMinThreshold();
        }else{
            return GreenMattingDefaults.BLUE_MIN_DEFAULT;
        }
    }
    public Range<Float> getMattingBlueMinThresholdRange() {
        if(greenMatting!=null){
            return greenMatting.getMattingBlueMinThresholdRange();
        }else{
            return new Range<>(GreenMattingDefaults.BLUE_MIN_LOWER,GreenMattingDefaults.BLUE_MIN_UPPER);
        }
    }
    public float getMattingGreenMaxThreshold() {
        if(greenMatting!=null){
            return greenMatting.getMattingGreenMaxThreshold();
        }else{
            return GreenMattingDefaults.GREEN_MAX_DEFAULT;
        }
    }
    public Range<Float> getMattingGreenMaxThresholdRange() {
        if(greenMatting!=null){
            return greenMatting.getMattingGreenMaxThresholdRange();
        }else{
            return new Range<>(GreenMattingDefaults.GREEN_MAX_LOWER,GreenMattingDefaults.GREEN_MAX_UPPER);
        }
    }
    public float getMattingGreenMinThreshold() {
        if(greenMatting!=null){
            return greenMatting.getMattingGreenMinThreshold();
        }else{
            return GreenMattingDefaults.GREEN_MIN_DEFAULT;
        }
    }
    public Range<Float> getMattingGreenMinThresholdRange() {
        if(greenMatting!=null){
            return greenMatting.getMattingGreenMinThresholdRange();
        }else{
            return new Range<>(GreenMattingDefaults.GREEN_MIN_LOWER,GreenMattingDefaults.GREEN_MIN_UPPER);
        }
    }
    public  float getMattingRedMaxThreshold() {
        if(greenMatting!=null){
            return greenMatting.getMattingRedMaxThreshold();
        }else{
            return GreenMattingDefaults.RED_MAX_DEFAULT;
        }
    }
    public  Range<Float> getMattingRedMaxThresholdRange() {
        if(greenMatting!=null){
            return greenMatting.getMattingRedMaxThresholdRange();
        }else{
            return new Range<>(GreenMattingDefaults.RED_MAX_LOWER,GreenMattingDefaults.RED_MAX_UPPER);
        }
    }
    public  float getMattingRedMinThreshold() {
        if(greenMatting!=null){
            return greenMatting.getMattingRedMinThreshold();
        }else{
            return GreenMattingDefaults.RED_MIN_DEFAULT;
        }
    }
    public Range<Float> getMattingRedMinThresholdRange() {
        if(greenMatting!=null){
            return greenMatting.getMattingRedMinThresholdRange();
        }else{
            return new Range<>(GreenMattingDefaults.RED_MIN_LOWER,GreenMattingDefaults.RED_MIN_UPPER);
        }
    }
    public LSOGreenMattingType getMattingType() {
        if(greenMatting!=null){
            return greenMatting.getMattingType();
        }else{
            return LSOGreenMattingType.NONE;
        }
    }

    public float getOpacityPercent() {
        return opacityPercent;
    }
    public long getOriginalDurationUs() {
        return originalDurationUs;
    }
    public int getOriginalHeight() {
        return originalHeight;
    }
    public String getOriginalPath() {
        return originalPath;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }
    public float getPositionX() {
        return positionX;
    }
    public float getPositionY() {
        return positionY;
    }

    @Override
    public float getRotation() {
        return rotation;
    }
    @Override
    public float getScaleHeight() {
        return scaleHeight;
    }
    @Override
    public float getScaleWidth() {
        return scaleWidth;
    }
    public long getStartTimeOfComp() {
        return startTimeOfComp;
    }
    @Override
    public String getTag() {
        return tag;
    }
    public boolean getTouchEnable() {
        return touchEnabled.get();
    }
    @Override
    public Object getUserObject() {
        return userObject;
    }

    public int getVisibility() {
        return visibility.get();
    }
    public boolean isBackGroundBlur() {
        return backgroundBlur.get();
    }
    public boolean isBitmapLayer(){
        return  layerType==3;
    }

    public boolean isCameraLayer() {
        return  layerType==8;
    }
    /**
     * Reports the enable flag, not whether a matting object exists.
     */
    public boolean isGreenMatting() {
        return greenMattingEnabled.get();
    }
    public boolean isInit() {
        return initialized.get();
    }
    public boolean isMirrorX() {
        return mirrorX;
    }
    public boolean isMirrorY() {
        return mirrorY;
    }
    public boolean isMVLayer() {
        return layerType==5;
    }
    public final boolean isRemoved() {
        return removedFromComp.get();
    }
    public boolean isTouching() {
        return touching.get();
    }

    public boolean isVideoLayer() {
        return  layerType==7;
    }

    public void onEnter() {
    }

    public void onHide() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
    /**
     * Unlike setFilter(null), queued additions are kept and still join the chain on the next
     * frame.
     */
    public void removeAllFilter() {
        synchronized (lock) {
            if (filters.size() > 0) {
                pendingRemoveFilters.addAll(filters);
                filters.clear();
            }
        }
    }

    /**
     * Only marks the layer; isRemoved and isRemovedFromComp read the same flag.
     */
    public void removeFromComp() {
        this.removedFromComp.set(true);
    }

    /**
     * Restores the center position, the size from the last setScaleType, no rotation and full
     * opacity. setScaledValue also sets scaleType back to NONE.
     */
    public void resetLayout(){
        setPosition(compWidth/2.0f,compHeight/2.0f);
        setScaledValue(defaultWidth,defaultHeight);
        setRotation(0);
        setOpacityPercent(1.0f);
    }

    public final void endFilter() {
        if(engine!=null && lastFilterId!=-1){
            engine.finish(lastFilterId);
        }
    }


    @Override
    public void setCenterPositionInView(float x, float y) {
        setPosition( x*compWidth/viewWidth,y*compHeight/viewHeight );
    }


    /**
     * Only types 7 and 1 accept a cut, and a range with end not after start is ignored. The end is
     * clamped to the source length: with a 10,000,000 source, 2,000,000..12,000,000 becomes
     * 2,000,000..10,000,000, giving a display time of 8,000,000. Looping is cancelled.
     */
    public void setCutDurationUs(long start, long end) {
        if(layerType!=7 && layerType!=1){
            LSOLog.e("setCutEndTimeUs error. layer type is not video ");
        }else{
            if(end>start){
                if(end>originalDurationUs){
                    end=originalDurationUs;//不能大于素材的长度.
                }
                looping.set(false);


                cutStartTimeUs =start;
                cutEndTimeUs =end;
                displayDurationUs=end-start;
                cutChanged.set(true);
            }
        }
    }

    /**
     * Types 1 and 7 refuse this and must use a cut range instead. Other types get a fixed length
     * and lose looping.
     */
    public void setDisplayDurationUs(long timeUs) {
        if(layerType==1 || layerType==7){
            LSOLog.e("video not support setLayerDurationUs. 视频不支持设置图层时长, 请用setCutStartTimeUs或 setCutEndTimeUs");
        }else{
            looping.set(false);
            displayDurationUs=timeUs;
        }
    }


    /**
     * Silently ignored until setGreenMattingType has created the matting object.
     */
    public void setGreenMattingLevel(int level) {
        if(greenMatting!=null){
            greenMatting.setGreenMattingLevel(level);
        }
    }
    public void setGreenMattingProtectRect(float left,float top,float right,float bottom){
        if(greenMatting!=null){
            greenMatting.setGreenMattingProtectRect(left,top, right,bottom);
        }
    }

    /**
     * Logs an error, instead of staying silent, when no matting object exists.
     */
    public void setGreenMattingShadowPercent(float percent) {
        if(greenMatting!=null){
            greenMatting.setShadowPercent(percent);
        }else{
            LSOLog.e("setGreenMattingShadowPercent error: green matting is null");
        }
    }
    /**
     * 设置图层的蒙版类型.
     */
    public void setGreenMattingType(LSOGreenMattingType type) {
        // Only types 11, 12 and 8 accept matting. RED, GREEN or BLUE creates the object or reuses
        // the existing one and enables it; any other type cancels matting.
        if(layerType==11 || layerType==12 || layerType==8){
            //如果等于红色/绿色/蓝色,才打开

            if(type==LSOGreenMattingType.RED_MATTING || type==LSOGreenMattingType.GREEN_MATTING || type==LSOGreenMattingType.BLUE_MATTING){
                if(greenMatting==null){
                    greenMatting=new LSOGreenMatting();
                }
                greenMatting.setMattingType(type);
                greenMattingEnabled.set(true);
            }else{
                cancelGreenMatting();
            }
        }else{
            LSOLog.e("setGreenMattingType error. this layer not support green matting. layer type is :"+layerType);
        }
    }

    /**
     * The blue-max, red-max and red-min setters need both the enable flag and the object and log
     * otherwise. The blue-min and green setters need only the object and stay silent otherwise.
     */
    public void setMattingBlueMaxThreshold(float value) {
        if(greenMattingEnabled.get() && greenMatting!=null){
            greenMatting.setMattingBlueMaxThreshold(value);
        }else{
            LSOLog.e("setBlueEndColorPercent  error .enable:"+greenMattingEnabled.get());
        }
    }

    public void setMattingBlueMinThreshold(float value) {
        if(greenMatting!=null){
            greenMatting.setMattingBlueMinThreshold(value);
        }
    }

    public void setMattingGreenMaxThreshold(float value) {
        if(greenMatting!=null){
            greenMatting.setMattingGreenMaxThreshold(value);
        }
    }

    public void setMattingGreenMinThreshold(float value) {
        if(greenMatting!=null){
            greenMatting.setMattingGreenMinThreshold(value);
        }
    }

    public void setMattingRedMaxThreshold(float value) {
        if(greenMattingEnabled.get() && greenMatting!=null){
            greenMatting.setMattingRedMaxThreshold(value);
        }else{
            LSOLog.e("setRedEndColorPercent  error .enable:"+greenMattingEnabled.get());
        }
    }

    public void setMattingRedMinThreshold(float value) {
        if(greenMattingEnabled.get() && greenMatting!=null){
            greenMatting.setMattingRedMinThreshold(value);
        }else{
            LSOLog.e("setRedStartColorPercent  error .enable:"+greenMattingEnabled.get());
        }
    }
    /**
     * 设置图层的水平和垂直镜像.
     * @param mirrorX  true:开启水平镜像; false: 关闭
     * @param mirrorY  true:开启垂直镜像; false: 关闭
     */
    public void setLayerMirror(boolean mirrorX,boolean mirrorY) {
        if(renderer!=null){
            this.mirrorX=mirrorX;
            this.mirrorY=mirrorY;
            renderer.setMirror(mirrorX, mirrorY);
        }
    }

    public void setLooping(boolean isLoop) {
        this.looping.set(isLoop);

    }

    /**
     * Passes false for Y, so it also turns off any vertical mirror.
     */
    public void setMirrorX(boolean mirrorX) {
        setLayerMirror(mirrorX,false);
    }


    /**
     * The same factor goes to the red, green, blue and alpha channels. Nothing is stored if the
     * renderer is missing.
     */
    public void setOpacityPercent(final float layerOpacityPercent) {
        if(renderer!=null){
            opacityPercent=layerOpacityPercent;
            renderer.setRedPercent(layerOpacityPercent);
            renderer.setGreenPercent(layerOpacityPercent);
            renderer.setBluePercent(layerOpacityPercent);
            renderer.setAlphaPercent(layerOpacityPercent);
        }
    }

    /**
     * The API uses a top-left origin, but the renderer's origin is bottom-left, so Y is flipped:
     * with height 1280, y 200 becomes 1080. Unlike most setters, this needs the renderer to exist.
     */
    public void setPosition(float x, float y) {
        positionX=x;
        positionY=y;

        if(positionPreset==false){
            layerPosition=LSOLayerPosition.NONE;
        }
        positionPreset=false;
        //默认的坐标系, 左下角是原点(0,0)
        float transY=(compHeight-y);
        renderer.setPosition(x, transY);
    }

    /**
     * Places the layer's center so its edges touch the chosen side. For example, LEFT_TOP with a
     * 360x640 layer centers it at 180,320. NONE matches no branch and leaves the layer where it
     * is.
     */
    public void setPosition(LSOLayerPosition p){
        int height=compHeight;

        layerPosition=p;
        positionPreset=true;
        if(p==LSOLayerPosition.LEFT_TOP){
            setPosition(layerWidth/2.0f,layerHeight/2.0f);
        }else if(p==LSOLayerPosition.LEFT_BOTTOM){
            setPosition(layerWidth/2.0f, height-layerHeight/2.0f);
        }else if(p==LSOLayerPosition.RIGHT_TOP){
            setPosition(compWidth-layerWidth/2.0f,layerHeight/2.0f);
        }else if(p==LSOLayerPosition.RIGHT_BOTTOM){
            setPosition(compWidth-layerWidth/2.0f, height-layerHeight/2.0f);
        }else if(p==LSOLayerPosition.LEFT){
            setPosition(layerWidth/2.0f,compHeight/2.0f);
        }else if(p==LSOLayerPosition.RIGHT){
            setPosition(compWidth-layerWidth/2.0f,compHeight/2.0f);
        }else if(p==LSOLayerPosition.TOP){
            setPosition(compWidth/2.0f,layerHeight/2.0f);
        }else if(p==LSOLayerPosition.BOTTOM){
            setPosition(compWidth/2.0f,height-layerHeight/2.0f);
        }else if(p==LSOLayerPosition.CENTER){
            setPosition(compWidth/2.0f,compHeight/2.0f);
        }
    }
    @Override
    public void setRotation(float _rotation) {
        rotation=_rotation;
        //调整角度,确保在0-360度之间.
        if(_rotation>=360){
            while(_rotation>=360){
                _rotation-=360;
            }
        }
        if(_rotation<0){
            while(_rotation<0){
                _rotation+=360;
            }
        }

        if(renderer!=null){
            renderer.setRotation(_rotation);
        }
    }
    /**
     * Sets the default size, the current size and the scale values to the same result, for example
     * 720x1280 for FILL_COMPOSITION in a 720x1280 composition. Any other type keeps the source
     * size. The position is not changed.
     */
    public void setScaleType(LSOScaleType type){
        scaleType=type;

        FloatSize size;
        if(type==LSOScaleType.VIDEO_SCALE_TYPE){
             size= ScaleUtil.computeSampleSize(originalWidth, originalHeight,compWidth, compHeight);
        }else if(type==LSOScaleType.CROP_FILL_COMPOSITION){
            size= ScaleUtil.fitSizeToBounds(originalWidth, originalHeight,compWidth, compHeight);

        }else if(type==LSOScaleType.FILL_COMPOSITION){
            size=new FloatSize(compWidth,compHeight);
        }else{
            size=new FloatSize(originalWidth,originalHeight);
        }
        defaultWidth=size.width;
        defaultHeight=size.height;

        layerWidth=defaultWidth;
        layerHeight=defaultHeight;
        scaleWidth=defaultWidth;
        scaleHeight=defaultHeight;

        if(renderer!=null){
            renderer.setSize(layerWidth,layerHeight);
        }
    }
    @Override
    public void setScaledValue(float layerWidth, float layerHeight) {
        scaleType=LSOScaleType.NONE;
        if(renderer!=null){
            renderer.setSize(layerWidth,layerHeight);
            this.layerWidth=layerWidth;
            this.layerHeight=layerHeight;

            this.scaleWidth=layerWidth;
            this.scaleHeight=layerHeight;
        }
    }
    /**
     * Negative offsets are ignored and the previous start is kept.
     */
    public void setStartTimeOfComp(long offsetTimeUs) {
        if(offsetTimeUs>=0){
            this.startTimeOfComp =offsetTimeUs;
        }
    }
    public void setTag(String tag) {
        this.tag=tag;
    }
    /**
     * Only disabling is sent to the renderer; enabling just sets the flag.
     */
    public void setTouchEnable(boolean enabled) {
        touchEnabled.set(enabled);
        if(!enabled){
            if(renderer!=null){
                renderer.setTouchEnabled(false);
            }
        }
    }
    /**
     * 设置图层的触摸旋转角度.
     * @param angle
     */
    public void setTouchRotateAngle(float angle){
        touchRotateAngle=angle;
    }
    /**
     * 设置图层是否正在被触摸.
     * @param touch
     */
    public void setTouching(boolean touch) { touching.set(touch); }
    public void setUserObject(Object obj) {
        userObject=obj;
    }
    public void setVisibility(boolean isVisible) {
        setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * Any value other than VISIBLE or INVISIBLE, such as GONE, is stored as INVISIBLE.
     */
    public void setVisibility(int v) {
        if(v==View.VISIBLE || v==View.INVISIBLE){
            visibility .set(v);
        }else{
            visibility .set(View.INVISIBLE);
        }
    }


    public Surface getSurface() {
        return null;
    }

    @Override
    public String toString(){
        return "Layer Size: "+getLayerWidth()+" x "+getLayerHeight()+"\n position:"+getPositionX()+" x "+getPositionY();
    }

    //#######################相关引擎的启动和停止函数
    public final void startEngine(){
        if(engine!=null){
            engine.start();
        }
    }
    public final void stopEngine(){
        if(engine!=null){
            engine.stop();
        }
    }
    public final void pauseEngine(){
        if(engine!=null){
            engine.stop();
        }
    }
    public final void resumeEngine(){
        if(engine!=null){
            engine.start();
        }
    }

    private AtomicBoolean beautyPending=new AtomicBoolean(false);

    /**
     * 图层是否在合成的范围内.
     */
    public final boolean isInDisplayRange(){

        if(this.visibility.get()==View.INVISIBLE){
            return false;
        }

        if(playbackTimeUs>currentTimeUs){
            playbackTimeUs=currentTimeUs;
        }
        if(playbackTimeUs>= startTimeOfComp){
            if(looping.get() || (playbackTimeUs<= startTimeOfComp +displayDurationUs) ) {
                displayed.set(true);
                return true;
            }else{
                if(displayed.get()){
                    onHide();
                    displayed.set(false);
                }
            }
        }else{
            if(displayed.get()){
                onHide();
                displayed.set(false);
            }
        }
        return false;
    }

    /**
     * Tells release that the listener's GPU resources are already gone, so onReleaseOnGPU is not
     * called.
     */
    public final void markReleased(){
        released=true;
    }
}
