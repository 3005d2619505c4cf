/*
 * Lets Android Canvas drawing reach OpenGL. init creates an external OES texture and wraps it in a
 * SurfaceTexture and a Surface of width by height. It also sets an orthographic projection and a
 * full-size transform. A frame flows as follows: lock the Canvas, draw, unlock to post, call
 * updateTexImage on the GL thread to latch the frame and its transform matrix, then call draw or
 * drawFrame to render the texture. init, updateTexImage, the draw calls and release need a current
 * GL context.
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

/**
 * 在opengL中绘制Canvas.
 * 通过该类,把Android中的Canvas,或者view, 绘制到OPENGL中进行支持.
 */
public final class RelativeLayerRenderer implements SurfaceTexture.OnFrameAvailableListener{
	private final ShaderProgram size = new ShaderProgram(ShaderSources.FULL_RECTANGLE);
	private TransformFilter renderer;
	private int [] textureId=new int[1];

	private int width;
	private int height;
	
	private float[] projectionMatrix = new float[16];
	private SurfaceTexture texture;
	private Surface surface;
	private Canvas canvas;
	/**
	 * Set at the start of init, so any later init call returns 0 without repeating the setup.
	 */
	private volatile boolean initialized = false;
	private ShaderDrawable filter = null;
	private float[] transformMatrix;
	public RelativeLayerRenderer(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final int init() {
		if (initialized) {
			return 0;
		} else {
			initialized = true;
		}

		renderer = new TransformFilter(size);
		renderer.setScale(1.0f, 1.0f);
		filter = new ShaderDrawable();
		transformMatrix = new float[16];

		int [] textures=textureId;
		int[] output = new int[1];  
		GlUtils.activeTexture(GLES20.GL_TEXTURE0);  
		// The generated id is copied into textureId. A zero id means no SurfaceTexture or Surface
		// is created.
		GlUtils.genTextures(1, output, 0);  
		GlUtils.bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, output[0]);  
		           
		GlUtils.texParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);  
		GlUtils.texParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);  
		GlUtils.texParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);  
		GlUtils.texParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);  
		textures[0] = output[0];  

        
		if(textureId[0] >0){
			texture =new SurfaceTexture(textureId[0]);
			// Sets the size of the buffers the Surface hands out, so a locked Canvas is width by
			// height.
			texture.setDefaultBufferSize(width, height);
			surface = new Surface(texture);
		}
		// Maps pixel coordinates from 0..width and 0..height to clip space.
		GlMatrixUtils.ortho(projectionMatrix, 0.0f, width, 0.0f, height);

		// A half-size scale placed at the center lets a unit quad span the whole target. For
		// example, 720x1280 gives a scale of 360x640 at position 360,640.
		renderer.setScale(width / 2.0f, height / 2.0f);
		renderer.setPosition(width / 2.0f, height / 2.0f);

	return 0;
	}

	public final void release() {
		if (surface != null) {
			surface.release();
		}
		if (texture != null) {
			texture.release();
		}
		surface = null;
		texture = null;

		int[] textures= textureId;
		// Deletes the texture only if one was created, and zeroes the id so a repeated release
		// skips the deletion.
		if(textures[0]>0){
			GlUtils.deleteTextures(1, textures);
			textureId[0] = 0;
		}
	}
	/**
	 * Returns null when no surface exists or locking fails. The canvas is first cleared to
	 * transparent with a CLEAR-mode paint, so content from the previous frame does not show.
	 */
	public final Canvas lockCanvas() {

		canvas = null;
		if (surface != null) {
			try {
				canvas = surface.lockCanvas(null);
				Paint paint = new Paint();
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawPaint(paint);

			} catch (Exception e) {
				LSOLog.e("error while rendering view to gl: ", e);
			}
		}
		return canvas;
	}
	/**
	 * Posts the drawn canvas to the SurfaceTexture. It only acts after a successful lockCanvas and
	 * forgets the canvas either way.
	 */
	public final void unlockCanvas() {

		if (canvas != null
		&& surface != null) {
			surface.unlockCanvasAndPost(canvas);
		}
		canvas = null;
	
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {

	}

	/**
	 * Latches the newest posted canvas into the OES texture and refreshes transformMatrix, which
	 * both draw methods pass to the filter. It synchronizes on the texture object.
	 */
	public void updateTexImage(){
		synchronized (texture) {
			texture.updateTexImage();
			texture.getTransformMatrix(transformMatrix);
		}	
	}
	
	public void draw(){
	    renderer.draw(filter, textureId[0], projectionMatrix, transformMatrix);
	}
	/**
	 * Unlike draw, this sets the renderer's viewport around the filter draw and then restores it.
	 */
	public void drawFrame(){
		    renderer.prepareViewport();
		    renderer.draw(filter, textureId[0], projectionMatrix, transformMatrix);
		    renderer.restoreViewport();
	}

}
