/*
 * Keeps a translate and scale for drawing a LayerDrawable through a shared ShaderProgram.
 * setPosition and setScale only store values and mark the cached model matrix stale; buildMatrix
 * rebuilds it on the next draw, and draw multiplies the caller's projection by it before handing
 * the viewport's vertex and texture arrays to the layer. Setters and buildMatrix lock on the
 * instance, so values written from one thread are seen by the drawing thread.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

/**
 * 对layer的填充处理类 <br/>
 */
public final class LayerFillRenderer extends LSOObject {
	private ShaderProgram viewport;
	private float[] color, matrix;

	private float pivotX = 0.0f;
	private float pivotY = 0.0f;
	private float pivotZ = 1.0f;

	private float scaleX = 0.0f;
	private float scaleY = 0.0f;

	/**
	 * -1 marks a position that was never set; buildMatrix turns it into 0.
	 */
	private float translateX = -1.0f;
	private float translateY = -1.0f;
	private float rotation;
	
	private float[] mvpMatrix = new float[16];
	/**
	 * Inverted flag: false means the cached matrix must be rebuilt, true means it is current.
	 */
	private boolean dirty;

	public LayerFillRenderer(ShaderProgram viewport) {
		super();
		this.viewport = viewport;
		color = new float[4];
		color[3] = 1.0f;

		matrix = new float[16];
		dirty = false;
	}

	public final void prepareViewport() {
		viewport.prepare();
	}

	/**
	 * 缩放layer叠加物体.
	 * 
	 * @param sx
	 *            The scale factor on x.
	 * @param sy
	 *            The scale factor on y.
	 */
	public final void setScale(float sx, float sy) {
		synchronized (this) {
			this.scaleX = sx;
			this.scaleY = sy;
			dirty = false;
		}
	}

	/**
	 * 用给定的矩阵绘制layer.
	 *
	 * @param layer
	 *            ： 要填充的layer
	 * @param matrix
	 *            : 要乘以当前layer矩阵的矩阵.
	 * @param textureId
	 *            纹理id.
	 */
	public final void draw(final LayerDrawable layer,final float[] matrix,final int textureId) {
		// An id of -1 is refused with a log and nothing is drawn.
		if(textureId==-1){
			LSOLog.e(" layer end fill draw GPU is error texture id -1;");
			return ;
		}
		// Projection times model, so the model transform is applied to the vertices first.
		Matrix.multiplyMM(this.mvpMatrix, 0, matrix, 0, buildMatrix(), 0);
		layer.draw(this.mvpMatrix, viewport.getVertexArray(),
				viewport.getVertexCount(), viewport.getCoordsPerVertex(),
				viewport.getVertexStride(), GlUtil.IDENTITY_MATRIX,
				viewport.getTexCoordArray(), textureId,
				viewport.getTexCoordStride());
	}

	public final void restoreViewport() {
		viewport.restore();
	}

	/**
	 * 移动layer,以平时使用的数学坐标系为基础(左下角为原点)来移动.
	 *
	 * @param dx
	 *            x方向的位置.
	 * @param dy
	 *            y方向的位置.
	 */
	public final void setPosition(float dx, float dy) {
		synchronized (this) {
			this.translateX = dx;
			this.translateY = dy;
			dirty = false;
		}
	}

	/**
	 * 添加坐标和缩放系数后的新的矩阵
	 * 
	 * @return
	 */
	private float[] buildMatrix() {
		synchronized (this) {
			if (!dirty) {
				final float[] matrix = this.matrix;
				Matrix.setIdentityM(matrix, 0);

				// default translation
				float x = translateX;
				float y = translateY;

				// Example: with setPosition never called, x and y become 0 and are stored back; an
				// explicit position of exactly -1 is treated the same way.
				x = x == -1.0f ? 0.0f : x;
				translateX = x;
				y = y == -1.0f ? 0.0f : y;
				translateY = y;

				 // translateM then scaleM means vertices are scaled first and then moved, so the
				 // translation is in projection units and is not multiplied by the scale.
				 Matrix.translateM(matrix, 0, x, y, 0.0f);
				 Matrix.scaleM(matrix, 0, scaleX, scaleY, 1.0f);

				dirty = true;
			}
			return matrix;
		}
	}

	/**
	 * 重置旋转参数
	 */
	public final void resetRotation() {
		synchronized (this) {
			rotation = 0.0f;
			pivotX = 0.0f;
			pivotY = 0.0f;
			pivotZ = 1.0f;
			dirty = false;
		}
	}

}
