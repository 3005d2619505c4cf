/*
 * Layer that shows a video either as a still of its first frame or, during export, as the image
 * file the frame source reports for the current time. In preview it extracts the first frame once
 * and uploads it as a texture. During export it reloads the frame image on every draw into the
 * same texture id. getAudioPath extracts the frame source's audio track once and caches the
 * resulting path.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图层: 显示视频文件的第一帧, 或者抽帧器给出的当前帧图片.
 *
 */
public final  class ImageFileLayer extends LSOLayer {
	
	
	
	private VideoMediaInfo asset;
	
	private volatile boolean loaded = false;
	
	private AudioDecoder frameSource=null;
	private String cachedPath=null;// 层的音频路径, 默认null.
	
	private int videoLayerTexId = -1;
	private Object lock = new Object();
	
	public ImageFileLayer(VideoMediaInfo mediaInfo, Context ctx) {
		super(7, ctx);
		int videoWidth = mediaInfo.getWidth();
		int videoHeight = mediaInfo.getHeight();
		
		this.asset=mediaInfo;
		
		setSource(mediaInfo.filePath, videoWidth, videoHeight, Long.MAX_VALUE);
		
		
	}
    @Override
    public int setup() {
        super.setup();
        // Without an explicit scale type the layer always uses VIDEO_SCALE_TYPE, unlike
        // FrameLayer, which may pick ORIGINAL.
        if (this.scaleType == LSOScaleType.NONE) {
            setScaleType(LSOScaleType.VIDEO_SCALE_TYPE);
        }
        return 0;
    }
    /**
     * 设置一个抽帧器.
     * 如果设置,则所使用的渲染原始图像是抽帧器得到的图片.
     * @param extractor
     */
    public void setFrameSource(AudioDecoder extractor){
    	this.frameSource=extractor;
    }
    
    @Override
    public void releaseLayer(boolean useMask) {
    	super.releaseLayer(useMask);
    	GlUtil.releaseTexture(videoLayerTexId);
    	this.videoLayerTexId=-1;
    }
    @Override
	public void drawFrame() {
    	// In preview the first-frame texture is built only once, while videoLayerTexId is -1.
    	if(exporting.get()==false){
    		if(videoLayerTexId==-1){
    			Bitmap bitmap=ScaleUtil.extractFirstFrame(asset.filePath);
    			videoLayerTexId= GlUtil.loadTexture(bitmap, -1,true);
    		}
    	}else{
    		// During export a missing or undecodable frame file leaves the previous texture in
    		// place. With no frame source set, the texture is not changed.
    		if(frameSource!=null){
    			String path=frameSource.getFramePath(currentTimeUs);
    			Bitmap bitmap=BitmapFactory.decodeFile(path);
    			if(bitmap!=null){
    				videoLayerTexId=GlUtil.loadTexture(bitmap,videoLayerTexId,true);
    			}
    		}
    	}
		setInputTexture(videoLayerTexId);
		super.drawFrame();
	}
    @Override
    public String getAudioPath(){
    	// Extraction happens once; with no frame source the result stays null and is retried on
    	// the next call.
    	if(cachedPath==null){
	    	if(frameSource!=null){
	    		long endTimeUs=frameSource.getDurationUs();
	    		String fileName=frameSource.getSourcePath();
	    		AudioExtractor ae=new AudioExtractor();	 
	    		
	    		// The end time is passed in seconds, e.g. a durationUs of 5,000,000 becomes 5.0.
	    		cachedPath= ae.extractAudio(fileName, 0, endTimeUs/(1000*1000f));
	    	}
    	}
    	return cachedPath;
    }
    
    @Override
    public void onRemoved() {
    	super.onRemoved();
    }
}
