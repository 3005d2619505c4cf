/*
 * Layer that shows one fixed FrameData image. Its pixels are uploaded lazily to a texture on the
 * first draw. setup chooses a scale type and then wakes any thread blocked in waitForSetup. During
 * export the first output texture is kept in overlayTexture and redrawn on later frames instead of
 * re-rendering the layer.
 */
package com.lansosdk.box;

import android.content.Context;

/**
 * 一帧数据->图层
 */

public final class FrameLayer extends LSOLayer {
	    
		/**
		 * 构造方法,传入定义好宽高的 #FrameData.
		 * @param data 传入的原始数据.
		 * @param ctx  environment.
		 */
		public FrameLayer(FrameData data,Context ctx) {
			super(3, ctx);
			this.frameSource=data;
			frameWidth=data.getWidth();
			frameHeight=frameSource.getHeight();
			super.setSource(data.getPath(), frameWidth,frameHeight, Long.MAX_VALUE);
			initialized=false;
		}
		
		private FrameData frameSource;
		private final Object lock = new Object();
		
		private int layerTexture = -1;
	    private boolean initialized = false;
	    private volatile boolean frameReady = false;
	    private int frameWidth;
	    private int frameHeight;
	    
	    private int overlayTexture=-1;

	    
	    @Override
	    public int setup() {
	        super.setup();
	        int vw = frameWidth;
	        int vh = frameHeight;
	        
	        // With no scale type set, a frame that fits the composition keeps its size; e.g.
	        // 640x360 in a 1280x720 comp gets ORIGINAL, while 1920x1080 in the same comp gets
	        // VIDEO_SCALE_TYPE.
	        if (this.scaleType == LSOScaleType.NONE) {
	            setScaleType(vw <= compWidth && vh <= compHeight ? LSOScaleType.ORIGINAL : LSOScaleType.VIDEO_SCALE_TYPE);
	        }
	        
	        // Setting the flag under the lock before notify lets a waiter that checks frameReady
	        // first never miss the signal.
	        synchronized (lock){
	        	frameReady=true;
	        	lock.notify();
	        }
	        return 0;
	    }
	    
	    
	    @Override
	    public void releaseLayer(boolean useMask) {
	    	super.releaseLayer(useMask);
	    	overlayTexture=-1;
	    	GlUtil.deleteTexture(layerTexture);
	    	layerTexture=-1;
	    }
	    
	    /**
	     * 等待初始化完成.
	     * @return 如果初始化成功, 返回true,否则false.
	     */
	    @Override
	    public boolean waitForSetup() {
	    	
	    	// A timeout or interrupt leaves frameReady false, so the caller gets false rather than
	    	// an exception.
	    	synchronized(lock){
	    		try {
	    			// Waits up to 1000 ms unless setup() has already run. Returns true only if
	    			// setup() has signalled.
	    			if(!frameReady) lock.wait(1000);
	    		}catch(Exception e){
	    			LSOLog.e(" layer wait init time out...500");
	    		}
	    	}
	    	return frameReady;
	    }
	    @Override
	    public void releaseTextures() {
	    	super.releaseTextures();
	        if(layerTexture!=-1){
	        	GlUtil.deleteTexture(layerTexture);
	        	layerTexture=-1;
	        }
	    }
	    
	    @Override
	    public void drawFrame() {
	    	// Once an export has cached overlayTexture, the input texture is not drawn again;
	    	// drawOutput reuses the cached result.
	    	if (exporting.get()==true && overlayTexture!=-1){
	    		// output texture already cached.
	    	}else{
	    		if(layerTexture==-1){
	    			// The pixels are uploaded only while layerTexture is -1; releaseTextures and
	    			// releaseLayer reset it to -1, which forces a new upload on the next draw.
	    			layerTexture =GlUtil.loadTexture(frameSource.getPixels(), -1, false);
	    		}
	    		setInputTexture(layerTexture);
	    		super.drawFrame();
	    	}
		}

	    @Override
		public void drawOutput() {
	    	// On the first export frame outputTexture is remembered before the normal output pass.
	    	// Later export frames draw that texture directly.
	    	if (exporting.get()==true){
	    		if(overlayTexture==-1){
	    			overlayTexture=this.outputTexture;
	    			super.drawOutput();
	    		}else{
	    			outputRenderer.draw(overlayTexture);
	    		}
	    		
	    	}else{
	    		super.drawOutput();
	    	}
	    }
	    
	    
	    @Override
	    public void onRemoved() {
	        super.onRemoved();
	        releaseTextures();
	    }
}
