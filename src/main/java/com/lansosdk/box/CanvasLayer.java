/*
 * Lets app code draw with an Android Canvas into a GL texture that is then composited as a layer.
 * onCreate makes an external OES texture, wraps it in a SurfaceTexture and a Surface sized to the
 * layer, and sets up the projection, the transform, a QuadDrawable target and a sub-layer group.
 * Each update locks the Surface's canvas, runs every registered CanvasRunnable in order, posts the
 * result and latches it into the texture. It then draws that texture into the quad, whose texture
 * becomes this layer's input. onDraw composites that texture and the sub-layers, but only once per
 * new update, tracked by hasNewFrame.
 */
package com.lansosdk.box;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import app.filters.ShaderFilter;

import java.util.LinkedList;

/**
 * 一个自由绘制图层
 * 
 * A free draw layer
 */
public class CanvasLayer extends Layer{
	
	/**
	 * Centre of the transform in pixels, with y already flipped by setPosition.
	 */
	private float positionX;
	private float positionY;
	/**
	 * Used only by the setRotate methods, which require both values to lie in (0, 1].
	 */
	private float scaleX = 1;
	private float scaleY = 1;
	
	private final ShaderProgram vertexBuffer = new ShaderProgram(ShaderSources.VERTICES);
	private final LinkedList<CanvasRunnable> runnables;
	private final Object frameLock = new Object();
	/**
	 * SurfaceTexture transform, refreshed after each latch and used by onDraw.
	 */
	private float[] textureMatrix;
	
	/**
	 * Multiplies the half-extents computed in updateTransform.
	 */
	private float scale = 1.0f;
	
	private SurfaceTexture surfaceTexture;
	private Surface surface;

	/**
	 * Holds the external OES texture id; reset to 0 after release.
	 */
	private int[] textureIds = new int[1];
	private float[] projectionMatrix = new float[16];
	private volatile boolean frameReady = false;

	private QuadDrawable quad = null;
	private FilterGroup subLayerGroup;

	
	private boolean clearCanvas = true;  //是否清除画布. 默认清除.
	/**
	 * Set by each successful onUpdate and cleared by onDraw, so a frame is composited only after
	 * new canvas content arrives.
	 */
	private boolean hasNewFrame=false;
	/**
	 * 构造函数
	 * @param width layer width. 视频宽度
	 * @param height layer height 视频高度
	 * @param  filter filter. 滤镜
	 * @param updateMode  模式
	 */
	public CanvasLayer(int width , int height, ShaderFilter filter,DrawPadUpdateMode updateMode) {
		super(width,height,filter, updateMode);
        transform = new TransformFilter(vertexBuffer);
        runnables = new LinkedList<>();
	}
	
	/** 
	 * 是否启动 清除bitmap. 如果颜色本身有alpha的话,需要清除,否则会叠加.
	 * 默认清除.
	 * 
	 * @param isClear 是否清除
	 */
	public void setClearCanvas(boolean isClear){
		clearCanvas=isClear;
	}

	@Override
	public final int onCreate() {
		super.onCreate();
		this.textureMatrix = new float[16];
		final int[] textureIds1 = new int[1];
		final int[] textureIds2 = this.textureIds;

		// Creates the external OES texture the SurfaceTexture writes into, with linear filtering
		// and edge clamping.
		GlUtils.activeTexture(GLES20.GL_TEXTURE0);
		GlUtils.genTextures(1, textureIds1, 0);
		GlUtils.bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds1[0]);
		GlUtils.texParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GlUtils.texParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GlUtils.texParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GlUtils.texParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		textureIds2[0] = textureIds1[0];

		// The Surface is created only for a valid texture id; onUpdate locks its canvas.
		if (this.textureIds[0] > 0) {
			this.surfaceTexture = new SurfaceTexture(this.textureIds[0]);
			this.surfaceTexture.setDefaultBufferSize((int) layerWidth, (int) layerHeight);
			this.surface = new Surface(this.surfaceTexture);
		}

		// Projection, transform and quad need a positive size; the transform starts centred, e.g.
		// at (360, 640) for a 720x1280 layer.
		if (layerWidth > 0 && layerHeight > 0) {
			GlMatrixUtils.setOrtho2D(projectionMatrix, 0,
					layerWidth, 0,
					layerHeight);
			
			positionX = layerWidth / 2f;
			positionY = layerHeight / 2f;
			updateTransform();
			
			baseWidth = layerWidth;
			baseHeight = layerHeight;
			quad=new QuadDrawable(baseWidth, baseHeight);
		}

		this.subLayerGroup = new FilterGroup(layerWidth, layerHeight, 5);
		
		updateViewport();
		this.subLayerGroup.setSize(baseWidth, baseHeight);

		// Wakes waitForFrame once all setup above is done.
		synchronized (frameLock) {
			frameReady = true;
			frameLock.notify();
		}

		
		return 0;
	}
	
	
	/** 
	 * 更新时,调用定义的接口进行画图.一般不用管.
	 * 
	 */
	@Override
	public final void onUpdate() {
		// Nothing is drawn before onCreate or while no runnable is registered, leaving the
		// previous texture in place.
		if (!isReady() ||
				this.runnables.size() == 0) {
			return;
		}

		// lockCanvas may return null, in which case the update is skipped and hasNewFrame is left
		// unchanged.
		final Canvas canvas = surface.lockCanvas(null);
		if (canvas != null) {
			// Holding the runnable lock blocks add and remove calls from other threads while the
			// list is being drawn.
			synchronized (runnables) {
				
				if(clearCanvas){
					Paint p = new Paint();
					p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					canvas.drawPaint(p);
				}
				
				for (final CanvasRunnable runnable : runnables) {
					runnable.onDrawCanvas(this, canvas, frameCount);
				}
				// Posting the canvas and then calling updateTexImage latches the drawn buffer into
				// the OES texture; the transform matrix must be read after that latch.
				surface.unlockCanvasAndPost(canvas);
				surfaceTexture.updateTexImage();
				surfaceTexture.getTransformMatrix(textureMatrix);
		
				
				// The external texture is drawn into the quad's own texture, which then becomes
				// the layer texture and the sub-layer input.
				transform.draw(quad,textureIds[0]);
		
				//更新好最终纹理，交给subLayer去绘制即可。
				this.setTextureId(this.quad.getTextureId());

				//更新输入纹理.
				this.subLayerGroup.setInputTexture( this.quad.getTextureId(),this.getOutputTexture());
									   
									
				super.onUpdate();
				hasNewFrame=true;
			}
		}
	}
	
	/** 
	 * 在每一帧进行绘制。  都会被调
	 * 
	 */
	@Override
	public final void onDraw() {
		// Skips compositing unless onUpdate produced a frame since the last draw.
		if (!isReady()|| this.runnables.size() == 0 || !hasNewFrame){
			return;
		}		
		
		transform.drawTextureWith(inputTexture, getOutputTexture(), projectionMatrix, textureMatrix);
		this.subLayerGroup.draw();
		hasNewFrame=false; 
	}

	@Override
	public final void onRelease() {
		super.onRelease();
		// The Surface is released before its SurfaceTexture, and the GL texture after both, in
		// reverse order of creation.
		if(surface != null){
			surface.release();
			surface=null;
		}
		
		if(surfaceTexture != null){
			surfaceTexture.release();
			surfaceTexture=null;
		}
		
        this.surface = null;
        this.surfaceTexture = null;
        final int[] textureIds = this.textureIds;
        if (textureIds[0] > 0) {
            GlUtils.deleteTextures(1, textureIds);
            textureIds[0] = 0;
        }
        this.runnables.clear();
        
        if(quad != null){
             quad.release();
             quad=null;
        }

		if (subLayerGroup != null) {
			subLayerGroup.release();
			subLayerGroup = null;
		}


    }

	@Override
	public final void onFrameEnd() {
	}

	/**
	 * Returns at once if onCreate has already run; otherwise waits without a timeout until it
	 * sets frameReady, ignoring interrupts.
	 */
	@Override
	public final boolean waitForFrame() {
		synchronized (frameLock) {
			while (!frameReady) {
				try {
					frameLock.wait();
				} catch (InterruptedException ignored) {
				}
			}
		}
		return frameReady;
	}
	
	
	/**
	 * return TRUE, 不需要合成时间戳.
	 */
	@Override
	public final boolean isRealtime() {
		return true;
	}

	/**
	 * @return true
	 */
	@Override
	public final boolean isManualUpdate() {
		return true;
	}
	
	@Override
	public final void onActivate() {
		super.onActivate();
		if(subLayerGroup != null){
			subLayerGroup.enable();
		}	}

	@Override
	public final void onDeactivate() {
		super.onDeactivate();
		if(subLayerGroup != null)
			subLayerGroup.pause();
	}
	
	@Override
	public final void onStop() {
		super.onStop();
		if(subLayerGroup != null)
			subLayerGroup.stop();
	}
	
	/**
	 * 根据缩放比例和画布宽高比更新变换.
	 */
	private void updateTransform() {

		// Half-extents keep the canvas aspect ratio. With scale 1, a 720x1280 layer gives min 720
		// times 0.5 = 360 and ratio 0.5625, so extents 360x640; a 1280x720 layer gives 640x360.
		final int canvasWidth = (int) layerWidth;
		final int canvasHeight = (int) layerHeight;
		final float scale = this.scale * (float) Math.min(canvasWidth, canvasHeight) * 0.5f;
		final float whScale = (float) canvasWidth / (float) canvasHeight;  //整个画布的宽高比.
		final int layerWidth;
		final int layerHeight;
		if (whScale < 1.0f) {
			layerWidth = Math.round(scale);
			layerHeight = Math.round(scale / whScale);
		} else {
			layerWidth = Math.round(scale * whScale);
			layerHeight = Math.round(scale);
		}
		this.transform.setScale(layerWidth, layerHeight);

		this.transform.setPosition(positionX, positionY);//定位的单位是像素.
	}
	
	
	

	/**
	 * 缩放的比例.1是不缩放
	 * 
	 * @param value
	 *            比例
	 */
	@Override
	public void setScale(float value) {
		this.scale = value;
		updateTransform();
	}
	
	/**
	 * 如果 原始素材宽高都正常的话.
	 *
	 * @return 原始素材宽高都正常的话. true，否则false,
	 */
	private boolean isScaleValid() {
		// True only when both scale factors lie in (0, 1] by magnitude; the defaults of 1 pass.
		return !(Math.abs(scaleX) > 1.0f || Math.abs(scaleX) <= 0f) &&
				!(Math.abs(scaleY) > 1.0f || Math.abs(scaleY) <= 0f);
	}
	

	/**
	 * 旋转0度
	 */
	public void setRotate0() {
		if (this.isScaleValid()) {
			this.transform.setRotation(0);
			this.transform.setScale(scaleX, scaleY);
		}
	}

	/**
	 * 旋转90度
	 */
	public void setRotate90() {
		if (this.isScaleValid()) {
			this.transform.setRotation(90);
			this.transform.setScale(-scaleY, -scaleX);
		}
	}

	/**
	 * 旋转180度
	 */
	public void setRotate180() {
		if (this.isScaleValid()) {
			this.transform.setRotation(0);
			this.transform.setScale(-scaleX, -scaleY);
		}
	}

	/**
	 * 旋转270度
	 */
	public void setRotate270() {
		if (this.isScaleValid()) {
			this.transform.setRotation(270);
			this.transform.setScale(-scaleY, -scaleX);
		}
	}
	
	/**
	 * 设置图像的位置。
	 * 
	 * @param x 横坐标
	 * @param y 纵坐标
	 */
	@Override
	public void setPosition(float x, float y) {
		this.positionX = x;
		// y is flipped against the layer height before use, e.g. y 100 on a 1280-high layer
		// becomes 1180; updateTransform later reuses this flipped value.
		this.positionY = this.layerHeight-y;
		transform.setPosition(x,positionY);
	}
	
	/**
	 * 添加图层到绘制列表。
	 * 
	 * @param runnable 图层
	 */
	/** Draws the canvas runnables into the layer's texture now (a pad's frame). */
	public void updateCanvas() {
		onUpdate();
	}

	/**
	 * Duplicates are ignored, and runnables draw in insertion order, so later ones paint over
	 * earlier ones.
	 */
	public void addCanvasRunnable(CanvasRunnable runnable) {
		synchronized (this.runnables) {
			if (!this.runnables.contains(runnable)) {
				this.runnables.addLast(runnable);
			}
		}
	}
	
	/**
	 * 从绘制列表中移除图层。
	 * 
	 * @param runnable 图层
	 */
	public void removeCanvasRunnable(CanvasRunnable runnable) {
		synchronized (this.runnables) {
			if (this.runnables.contains(runnable)) {
				this.runnables.remove(runnable);
			}
		}
	}
	
	 /**
	  * 移除所有的 CanvasRunnable
	  */
	 public void removeAllCanvasRunnable() {
		 synchronized (this.runnables) {
			 this.runnables.clear();
		 }
	 }
	 
	 /**
	  * 获取已经添加的CanvasRunnable数量
	  * @return CanvasRunnable数量
	  */
	 public int getCanvasRunnableSize(){
		 synchronized(runnables){
			return runnables.size(); 
		 }
	 }
	
	//=================================================
	
	/**
     * 添加一个子图层.
     *
     * @see SubLayer
     * @return 新建的子图层.
     */
    public SubLayer addSubLayer() {
        if (this.subLayerGroup != null) {
            return this.subLayerGroup.createSubLayer();
        }
        return null;
    }

    /**
     * 添加一个共享的子图层.
     *
     * @see SubLayer
     * @return 新建的子图层.
     */
    public SubLayer addSubLayerUseMainFilter(boolean shared) {
        if (this.subLayerGroup != null) {
            return this.subLayerGroup.createSubLayerShared(shared);
        }
        return null;
    }

    /**
     * 删除这个子图层
     * @see SubLayer
     * @param layer 图层
     */
    public void removeSubLayer(SubLayer layer) {
        if (layer != null && this.subLayerGroup != null) {
            this.subLayerGroup.removeSubLayer(layer);
        }
    }

    /**
     * 移除所有子图层.
     */
    public void removeAllSubLayer() {
        if (this.subLayerGroup != null) {
            this.subLayerGroup.removeAllSubLayers();
        }
    }
}
