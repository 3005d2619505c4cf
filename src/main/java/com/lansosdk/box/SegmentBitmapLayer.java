/*
 * Layer that draws a still bitmap with its background removed. Each prepareFrame uploads the
 * bitmap once and runs MattingEngine.segment on that texture. When segment returns a texture, the
 * frame passes through a passthrough filter chain into an offscreen FrameBuffer, and that buffer's
 * texture becomes the layer's texture. init sets an orthographic projection, centres the layer,
 * shrinks it to fit the pad and then wakes waitForInit.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import com.lansosdk.box.filter.FilterChain;
import com.lansosdk.box.filter.GpuFilterConstants;
import com.lansosdk.box.filter.TextureInput;

public final class SegmentBitmapLayer extends Layer {

	private final ShaderProgram vertexHolder = new ShaderProgram(ShaderSources.VERTEX_COORDS);
	private float[] matrix = new float[16];
	private int bitmapWidth;
	private int bitmapHeight;
	private Bitmap sourceBitmap = null;
	private int maskTexture = -1;
	private boolean initialized;
	private FrameBuffer maskBuffer;
	private final Object waitLock = new Object();
	private volatile boolean frameReady = false;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private boolean keepAlpha = false;
	private FilterChain segmentFilter;
	private MattingEngine segmenter = null;
	

	public SegmentBitmapLayer(Bitmap bitmap, int width, int height) {
		super(width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
		// Sizes are read from the evened bitmap, so sourceWidth and sourceHeight and the
		// FrameBuffer all use its dimensions.
		sourceBitmap = ScaleUtil.evenSizeBitmap(bitmap);

		bitmapWidth = sourceBitmap.getWidth();
		bitmapHeight = sourceBitmap.getHeight();

		sourceWidth = bitmapWidth;
		sourceHeight = bitmapHeight;

		keepAlpha = true;

		transform = new TransformFilter(vertexHolder);
	}

	@Override
	public int init() {
		super.init();

		// super.init runs on every call, but projection, layout, filter chain and FrameBuffer are
		// created only the first time.
		if (initialized)
			return 0;

		if (padWidth > 0 && padHeight > 0) {
			GlMatrixUtils.setOrtho(matrix, 0, padWidth, 0, padHeight);
			transform.setInitialPosition(padWidth / 2f, padHeight / 2f);

			int width = bitmapWidth;
			int height = bitmapHeight;

			float w = width;
			float h = height;

			int dpWidth = padWidth;
			int dpHeight = padHeight;

			// 图片比画面大时, 按比例缩小到画面内.
			if ((width * height) > (dpWidth * dpHeight)) {
				// The fit is triggered by area alone. A 2000x1000 bitmap on a 720x1280 pad
				// (2,000,000 > 921,600, ratio 2 > 0.5625) becomes 720x360. A 1000x100 bitmap on
				// the same pad is smaller in area and keeps its full width.
				if ((float) width / height > (float) dpWidth / dpHeight) {
					w = dpWidth;
					h = w * height / width;
				} else {
					h = dpHeight;
					w = h * width / height;
				}
			}

			displayWidth =  (int) w; 
			displayHeight =  (int) h; 

			if (transform != null) {
				// scaleX and scaleY are 1 by default, so the transform scale equals the fitted
				// display size.
				transform.setScale(w * scaleX, h * scaleY);
			}
			updateLayout();
		}
		// Layout is updated even when the pad size is not yet known; the fitted scale is applied
		// only when it is.
		updateLayout();

		setSourceSize(bitmapWidth, bitmapHeight);

		initialized = true;
		
		
		segmentFilter= new FilterChain(new TextureInput());
		
		maskBuffer=new FrameBuffer(sourceWidth,sourceHeight);
		
		
		synchronized (waitLock) {
			frameReady = true;
			waitLock.notify();
		}

		return 0;
	}

	@Override
	public void prepareFrame() {
		if (!initialized)
			init();

		if (sourceBitmap != null && maskTexture == -1) {
			// The bitmap is uploaded once; after a successful segment the offscreen buffer's
			// texture is drawn instead.
			maskTexture = GlUtil.loadTexture(sourceBitmap, -1, keepAlpha);
		}
		int drawTexture = maskTexture;
		try {
			
	        if(segmenter==null){
	        	segmenter=new MattingEngine();
	        }
	        
	    	        
	        // Segmentation runs on every prepared frame; -1 means no result, and the plain bitmap
	        // texture is drawn.
	        int re = segmenter.segment(false,maskTexture,GlUtil.defaultMatrix, sourceWidth, sourceHeight);
	        if (re != -1) {
			     segmentFilter.getInput().setTexture(re);
			     maskBuffer.bind();
			     
			     if (segmentFilter != null){
						segmentFilter.apply(GpuFilterConstants.PASSTHROUGH, maskTexture, GlUtil.defaultMatrix);
		         }
			      
			     // Rebinding framebuffer 0 restores the default target before the layer draws; the
			     // FrameBuffer texture then holds the segmented result.
			     GlUtils.bindFramebuffer(0);
			     
			     drawTexture = maskBuffer.getTextureId();

	        }
		} catch (Exception e) {
			// On any exception drawTexture remains the unsegmented bitmap texture, so the layer
			// still shows something.
			LSOLog.e("segment bitmap error",e);
		}
		
		super.prepareFrame();

		// The chosen texture is set after super.prepareFrame, so draw uses currentTexture with
		// this frame's result.
		setLayerTexture(drawTexture);
	}

	@Override
	public void draw() {
		if (!isVisible())
			return;

		transform.drawTextureAt(currentTexture, matrix, getOpacity());

	}

	@Override
	public void release() {
		super.release();
		
		// Releases the uploaded bitmap texture.
		if (maskTexture != -1) {
			GlUtil.releaseTexture(maskTexture);
			maskTexture = -1;
		}
		
		if(segmenter!=null){
			segmenter.release();
			segmenter=null;
		}
		if(maskBuffer!=null){
			maskBuffer.release();
			maskBuffer=null;
		}
		if(segmentFilter!=null){
			segmentFilter.release();
			segmentFilter=null;
		}
	}

	@Override
	public boolean waitForInit() {
		// The return value tells the caller whether init completed within the wait.
		synchronized (waitLock) {
			try {
				// Unless init has already run, waits at most 500 ms for it.
				if (!frameReady) waitLock.wait(500);
			} catch (Exception exc) {
			}
		}
		return frameReady;
	}

	@Override
	public boolean isBitmapLayer() {
		return true;
	}
	
    @Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
}
