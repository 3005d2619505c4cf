/*
 * GL shader filter that keeps texture pixels inside a normalized rectangle and writes transparent
 * black outside it. The rectangle is set either in 0..1 texture units with setCropRect, or in
 * pixels with setCropRectPixels, which is converted to texture units once the output size is
 * known. onInit must run first so that the uniform locations are valid. The first
 * onOutputSizeChanged uploads the bounds. Texel offsets, horizontal or vertical according to the
 * constructor flag, are refreshed on each size change, or after setTexelScale through a task
 * queued with runOnDraw.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import app.filters.ShaderFilter;

/**
 * 按区域裁剪画面的滤镜, 并按方向设置texel偏移.
 */
public final class CropFilter extends ShaderFilter {

	/**
	 * Crop bounds in texture coordinates. The defaults of 0 to 1 on both axes, with the shader's
	 * inclusive test, keep the whole frame until a rectangle is set.
	 */
	private float     cropStartX =0.0f;
	private float     cropStartY =0.0f;
	
	private float   		cropEndX=1.0f;
	private float   		cropEndY=1.0f;
	
	/**
	 * Pixel rectangle saved by setCropRectPixels for later conversion. Width and height stay 0
	 * until it is called, which makes the first size change skip the conversion.
	 */
	private int cropX,cropY;	
	private int cropWidth,cropHeight;

    private int startXLocation;
    private int endXLocation;
    private int startYLocation;
    private int endYLocation;
    
    /**
     * Recorded only by the first onOutputSizeChanged or used by setCropRectPixels; texel offsets
     * use the inherited mOutputWidth and mOutputHeight instead.
     */
    private int outputWidth,outputHeight;
    private float texelScale = 1.0f;
    private int   texelWidthOffsetLocation;
    private int   texelHeightOffsetLocation;
    
    /**
     * Chooses the offset axis: false puts the offset on width, true on height.
     */
    private boolean vertical =false;  
    private boolean sizeInitialized=false;
	
	public CropFilter(boolean isVertical){
		this();
		this.vertical=isVertical;
	}
	
	private CropFilter(){
		super("attribute vec4 position;\n"
				+ "attribute vec4 inputTextureCoordinate;\n"
				+ "attribute vec4 inputTextureCoordinate2;\n"
				+ " \n"
				+ "varying vec2 textureCoordinate;\n"
				+ "varying vec2 textureCoordinate2;\n"
				+ " \n"
				+ "void main()\n"
				+ "{\n"
				+ "    gl_Position = position;\n"
				+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
				+ "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
				+ "}",
				"precision highp float;\n"
				+ "uniform sampler2D inputImageTexture;\n"
				+ "uniform float startX, endX, startY, endY;\n"
				+ " \n"
				+ "varying vec2 textureCoordinate;\n"
				+ "varying vec2 textureCoordinate2;\n"
				+ " \n"
				+ "void main()\n"
				+ "{\n"
				+ "    vec2 uv = textureCoordinate;\n"
				+ "    bool inside = uv.x >= startX && uv.x <= endX && uv.y >= startY && uv.y <= endY;\n"
				+ "    gl_FragColor = inside ? texture2D(inputImageTexture, uv) : vec4(0.0);\n"
				+ "}");
		texelScale = 1.0f;
	}
	
	/**
	 * 在GL线程中刷新texel偏移.
	 */
	public static void refreshTexelOffsets(CropFilter filter){
		filter.updateTexelOffsets();
	}
	
	/**
	 * 设置texel偏移的缩放, 在下次绘制时生效.
	 * @param texelScale
	 */
	public final void setTexelScale(float texelScale){
		this.texelScale=texelScale;
		runOnDraw(new UpdateOffsetTask(this));
	}
	
	/**
	 * Takes a normalized start and size. For example, (0.25, 0, 0.5, 1) keeps x from 0.25 to 0.75
	 * over the full height. A negative start or a size that is not positive leaves the current
	 * rectangle untouched.
	 */
	public final void setCropRect (float startX, float startY, float width, float height){
		if (startX >= 0 && startY >= 0 && width > 0 && height > 0){  
			cropStartX=startX;
			cropStartY=startY;
			cropEndX=startX + width;
			cropEndY =startY + height;
			
			setFloat(startXLocation, cropStartX);
			setFloat(endXLocation, cropEndX);
			setFloat(startYLocation, cropStartY);
			setFloat(endYLocation, cropEndY);
        }

	}
	
	/**
	 * The offset is texelScale divided by the output size along one axis, with 0 on the other
	 * axis; for example, scale 1.0 at width 720 gives about 0.00139 for width and 0 for height.
	 */
	private void updateTexelOffsets(){
		if(!vertical){
			setFloat(texelWidthOffsetLocation, texelScale / mOutputWidth);
			setFloat(texelHeightOffsetLocation, 0.0f);
		}else{
			setFloat(texelWidthOffsetLocation,  0.0f);
			setFloat(texelHeightOffsetLocation,texelScale / mOutputHeight);
		}
	}

	@Override
	public final void onInit(int programHandle) {
		super.onInit(programHandle);
		startXLocation = GLES20.glGetUniformLocation(getProgram(), "startX");
		endXLocation = GLES20.glGetUniformLocation(getProgram(), "endX");
		startYLocation = GLES20.glGetUniformLocation(getProgram(), "startY");
		endYLocation = GLES20.glGetUniformLocation(getProgram(), "endY");
		texelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
		texelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
	}
	
	@Override
	public final void onOutputSizeChanged(int width, int height) {
		super.onOutputSizeChanged(width, height);
		// Only the first size change converts the pixel rectangle and uploads the bounds; later
		// calls just refresh the texel offsets below.
		if(sizeInitialized==false){
			
			sizeInitialized=true;
			updateTexelOffsets();	
			this.outputWidth=width;
			this.outputHeight=height;
			
			// For example, crop (100, 0, 360, 1280) on a 720x1280 output gives x from about 0.139
			// to 0.639 and y from 0 to 1.
			if (cropX >= 0 && cropY >= 0 && cropWidth > 0 && cropHeight > 0 && width > 0 && height > 0){
				cropStartX=(float) (cropX) / (float) width; 
				cropStartY=(float) (cropY) / (float) height;
				cropEndX =(float) (cropX + cropWidth) / (float) width; 
				cropEndY =(float) (cropY + cropHeight) / (float) height;
	        }
			
			setFloat(startXLocation, cropStartX);
			setFloat(endXLocation, cropEndX);
			setFloat(startYLocation, cropStartY);
			setFloat(endYLocation, cropEndY);
		}
		
		updateTexelOffsets();
	}
	
	/**
	 * Invalid values are ignored. Once an output size has been recorded, the bounds are converted
	 * and uploaded right away; before that, they wait for the first onOutputSizeChanged.
	 */
	public final void setCropRectPixels(int cropX,int cropY,int cropWidth,int cropHeight){
		if (cropX >= 0 && cropY >= 0 && cropWidth > 0 && cropHeight > 0){  

			this.cropX=cropX;
			this.cropY=cropY;
			this.cropWidth=cropWidth;
			this.cropHeight=cropHeight;
			
			if(outputWidth>0 && outputHeight>0){
				cropStartX=(float) (cropX) / (float) outputWidth; 
				cropStartY=(float) (cropY) / (float) outputHeight;
				cropEndX =(float) (cropX + cropWidth) / (float) outputWidth; 
				cropEndY =(float) (cropY + cropHeight) / (float) outputHeight;
				
				setFloat(startXLocation, cropStartX);
				setFloat(endXLocation, cropEndX);
				setFloat(startYLocation, cropStartY);
				setFloat(endYLocation, cropEndY);
			}
        }

	}
	
	
	 public final int getOutputWidth()
	    {
	        return this.outputWidth;
	    }


	 public final int getOutputHeight()
	    {
	        return this.outputHeight;
	    }
}
