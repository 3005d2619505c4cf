package com.lansosdk.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * 对layer 叠加图层的 位移 缩放,旋转控制. <br/>
 */
public final class TransformFilter {
	private ShaderProgram viewport;
	private float[] color, matrix;

	private float pivotX = 0.0f;
	private float pivotY = 0.0f;
	/**
	 * (0,0,pivotZ) is the rotation axis, so the layer turns in the screen plane.
	 */
	private float pivotZ = 1.0f;

	/**
	 * Scale starts at 0, which collapses the quad until setScale is called.
	 */
	private float scaleX = 0.0f;
	private float scaleY = 0.0f;

	/**
	 * -1 means "position not set". setInitialPosition applies only while both values are -1, and
	 * buildMatrix turns -1 into 0. A real position of exactly (-1,-1) is treated as unset.
	 */
	private float translateX = -1.0f;
	private float translateY = -1.0f;
	private float rotation=0.0f;

	private float[] mvpMatrix = new float[16];
	/**
	 * false means the matrix must be rebuilt. Every setter clears it, and buildMatrix sets it
	 * after rebuilding.
	 */
	private boolean dirty;

	public TransformFilter(ShaderProgram viewport) {
		super();
		this.viewport = viewport;
		color = new float[4];
		color[3] = 1.0f;

		matrix = new float[16];
		dirty = false;
	}

	public final float getScaleX() {
		return scaleX;
	}

	/**
	 * 设置layer的旋转角度, 角度会被换算到0到360之间.
	 * 
	 * @param degrees
	 *            旋转的角度.
	 */
	public final void setRotation(float degrees) {
		// The angle is normalised into [0,360); for example, -90 becomes 270 and 450 becomes 90.
		synchronized (this) {
			this.rotation = degrees;

			while (rotation >= 360) {
				rotation -= 360;
			}

			while (rotation < 0) {
				rotation += 360;
			}
			pivotX = 0.0f;
			pivotY = 0.0f;
			pivotZ = 1.0f;
			dirty = false;
		}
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
	 * 不使用矩阵,直接绘制给定的layer.
	 *
	 * @param drawer
	 *            The layer to render.
	 * @param textureId
	 *            The texture id.
	 */
	public final void draw(final QuadDrawable drawer, final int textureId) {
		// This draws with the base vertices and no matrix at all.
		drawer.draw(viewport.getBaseVertexArray(), viewport.getVertexCount(),
				viewport.getCoordsPerVertex(), viewport.getVertexStride(), viewport.getBaseTexCoordArray(), textureId,
				viewport.getTexCoordStride());
	}

	/**
	 * 画一个正方形.
	 * 
	 * @param layer
	 * @param mvpMatrix
	 *            要乘以当前的layerModelMatrix
	 * @param textureId
	 */
	public final void draw(final ColorDrawable2 layer,
			final float[] mvpMatrix, final int textureId) {
		// The caller's matrix is applied after this layer's model matrix, and the result goes into
		// the mvpMatrix field.
		Matrix.multiplyMM(this.mvpMatrix, 0, mvpMatrix, 0, buildMatrix(), 0);
		layer.draw(this.mvpMatrix, viewport.getVertexArray(),
				viewport.getVertexCount(), viewport.getCoordsPerVertex(),
				viewport.getVertexStride(), GlUtil.IDENTITY_MATRIX,
				viewport.getTexCoordArray(), textureId,
				viewport.getTexCoordStride());
	}

	/**
	 * 用未变换的顶点数组画一个纹理.
	 * @param layer
	 * @param textureId
	 * @param mvpMatrix
	 * @param fingerMatrix 纹理矩阵
	 */
	public final void drawTextureBaseVertices(final TextureDrawable layer,
			final int textureId, final float[] mvpMatrix,
			float[] fingerMatrix) {
		Matrix.multiplyMM(this.mvpMatrix, 0, mvpMatrix, 0, buildMatrix(), 0);
		layer.draw(this.mvpMatrix, viewport.getBaseVertexArray(),
				viewport.getVertexCount(), viewport.getCoordsPerVertex(),
				viewport.getVertexStride(), fingerMatrix,
				viewport.getTexCoordArray(), textureId,
				viewport.getTexCoordStride());
	}

	/**
	 * 画一个纹理.
	 *
	 * @param layer 被渲染的图层
	 * @param mvpMatrix 要乘以当前的layerModelMatrix
	 * @param textureId
	 */
	public final void draw(final TextureDrawable layer,
			final float[] mvpMatrix, final int textureId) {
	
		// 当纹理id=-1时,如果还去draw,就会让opengl崩溃. 
		if(textureId==-1){
			LSOLog.e(" draw GPU is error texture id -1;");
			return ;
		}
		
		Matrix.multiplyMM(this.mvpMatrix, 0, mvpMatrix, 0, buildMatrix(), 0);
		layer.draw(this.mvpMatrix, viewport.getVertexArray(),
				viewport.getVertexCount(), viewport.getCoordsPerVertex(),
				viewport.getVertexStride(), GlUtil.IDENTITY_MATRIX,
				viewport.getTexCoordArray(), textureId,
				viewport.getTexCoordStride());
	}

	/**
	 * 不乘以当前的layerModelMatrix,直接绘制.
	 * 
	 * @param layer
	 *            画矩形
	 * @param textureId
	 *            纹理id.
	 * @param texMatrix
	 *            纹理矩阵.
	 */

	public final void draw(ShaderDrawable layer, int textureId,
			float[] texMatrix) {
		// The identity MVP skips this layer's transform, so the quad is drawn exactly as the
		// vertex array gives it.
		layer.draw(GlUtil.IDENTITY_MATRIX, viewport.getVertexArray(),
				viewport.getVertexCount(), viewport.getCoordsPerVertex(),
				viewport.getVertexStride(), texMatrix,
				viewport.getTexCoordArray(), textureId,
				viewport.getTexCoordStride());
	}

	public final void draw(ShaderDrawable layer, int textureId,
			float[] mvpMatrix, float[] fingerMatrix) {
		Matrix.multiplyMM(this.mvpMatrix, 0, mvpMatrix, 0, buildMatrix(), 0);
		layer.draw(this.mvpMatrix, viewport.getVertexArray(),
				viewport.getVertexCount(), viewport.getCoordsPerVertex(),
				viewport.getVertexStride(), fingerMatrix,
				viewport.getTexCoordArray(), textureId,
				viewport.getTexCoordStride());
	}

	/**
	 * 翻转指定的方向,如为true,则翻转
	 * 
	 * @param flipHorizontal
	 * @param flipVertical
	 */
	public final void setFlip(boolean flipHorizontal,
			boolean flipVertical) {
		viewport.setFlip(flipHorizontal, flipVertical);
	}

	public final float getScaleY() {
		return scaleY;
	}

	/**
	 * 移动layer,以平时使用的数学坐标系为基础(左下角为原点).
	 * 只有在还没有设置过位置时才生效.
	 * 
	 * @param dx
	 *            x方向的位置.
	 * @param dy
	 *            y方向的位置.
	 */
	public final void setInitialPosition(float dx, float dy) {
		synchronized (this) {
			// This is an exact float comparison against the -1 marker.
			if (translateX == -1.0f && translateY == -1.0f) {
				this.translateX = dx;
				this.translateY = dy;
				dirty = false;
			}
		}
	}

	/**
	 * 画一个纹理.
	 * @param layer 被渲染的图层
	 * @param textureId
	 * @param mvpMatrix 要乘以当前的layerModelMatrix
	 * @param fingerMatrix 纹理矩阵
	 */

	public final void drawTexture(TextureDrawable layer, int textureId,
			float[] mvpMatrix, float[] fingerMatrix) {

		Matrix.multiplyMM(this.mvpMatrix, 0, mvpMatrix, 0, buildMatrix(), 0);
		layer.draw(this.mvpMatrix, viewport.getVertexArray(),
				viewport.getVertexCount(), viewport.getCoordsPerVertex(),
				viewport.getVertexStride(), fingerMatrix,
				viewport.getTexCoordArray(), textureId,
				viewport.getTexCoordStride());
	}

	/**
	 * 得到现在layer的叠加位移X坐标值.
	 */
	public final float getTranslateX() {
		return translateX;
	}

	/**
	 * 移动layer到指定的位置.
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
	 * 得到layer的叠加位移Y坐标值
	 */
	public final float getTranslateY() {
		return translateY;
	}

	public final void setOffset(float rx, float ry) {
		viewport.setOffset(rx, ry);
	}

	public final void prepareViewport() {
		viewport.prepare();
	}

	public final void restoreViewport() {
		viewport.restore();
	}

	/**
	 * This builds the model matrix M = T·R·S. android.opengl.Matrix post-multiplies, so a vertex
	 * is scaled first, then rotated, then translated. With scale 100x50, rotation 90 and
	 * translation (200,300), corner (0.5,0.5) becomes (50,25), then (-25,50), then (175,350).
	 */
	private float[] buildMatrix() {
		synchronized (this) {
			// The matrix is rebuilt only after a setter cleared dirty; otherwise the cached one is
			// returned.
			if (!dirty) {
				final float[] matrix = this.matrix;
				Matrix.setIdentityM(matrix, 0);

				// default translation
				float x = translateX;
				float y = translateY;

				// The 0 is written back, so the getters report 0 after the first build, and
				// setInitialPosition stops applying from then on.
				x = x == -1.0f ? 0.0f : x;
				translateX = x;
				y = y == -1.0f ? 0.0f : y;
				translateY = y;

				Matrix.translateM(matrix, 0, x, y, 0.0f);
				
				
				float degrees = rotation;
				if (degrees == 0.0f) {
					// Not using rotation
				} else {
					Matrix.rotateM(matrix, 0, degrees, 0.0f, 0.0f, pivotZ);
				}
				
				Matrix.scaleM(matrix, 0, scaleX, scaleY, 1.0f);

				dirty = true;
			}
			return matrix;
		}
	}

	/**
	 * 设置颜色
	 */
	public final void setRedColor() {
		// Only red, green and blue are changed; alpha stays at 1.0 from the constructor.
		color[0] = 0.9f;
		color[1] = 0.1f;
		color[2] = 0.1f;
	}

	// ========================== the draw-pad layers' draws ==========================
	private TextureDrawable textureDrawer;

	/**
	 * Draws a 2D texture with this transform under mvpMatrix, blended at the given opacity (0 to 1). The drawer is
	 * made on the first call, on the GL thread.
	 */
	public final void draw(int textureId, float[] mvpMatrix, float opacity) {
		if (textureDrawer == null) {
			textureDrawer = new TextureDrawable();
		}
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendColor(0f, 0f, 0f, opacity);
		GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_CONSTANT_ALPHA);
		draw(textureDrawer, mvpMatrix, textureId);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	public final void drawTextureAt(int textureId, float[] mvpMatrix, float opacity) {
		draw(textureId, mvpMatrix, opacity);
	}

	public final void drawShader(int textureId, float[] mvpMatrix, float opacity) {
		draw(textureId, mvpMatrix, opacity);
	}

	public final void setMirror(boolean flipHorizontal, boolean flipVertical) {
		setFlip(flipHorizontal, flipVertical);
	}

	/** Draws a layer's output texture (its input while it has none) with the texture matrix. */
	public final void drawTextureWith(int inputTexture, int outputTexture, float[] mvpMatrix, float[] texMatrix) {
		if (textureDrawer == null) {
			textureDrawer = new TextureDrawable();
		}
		drawTexture(textureDrawer, outputTexture != -1 ? outputTexture : inputTexture, mvpMatrix, texMatrix);
	}
}
