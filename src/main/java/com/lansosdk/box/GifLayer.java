/*
 * Shows an animated GIF as a layer. Either constructor reads the file's size and frame rate
 * through BoxMediaInfo, allocates an RGBA frame buffer and starts a GifDecoder. The resource
 * constructor first copies the raw resource to a temp file, which onRelease deletes. onInitialize
 * sets the projection, creates the FilterGroup and signals awaitFrame. On each update inside the
 * display range, the time is wrapped into the GIF's duration, a frame is decoded into the buffer
 * and uploaded to one reused texture, and that texture feeds both the layer and the filter group.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class GifLayer extends Layer {

	private final ShaderProgram drawBuffer = new ShaderProgram(ShaderSources.FULL_RECTANGLE);
	private final Object frameLock = new Object();
	 
	private float[] projectionMatrix=new float[16];
	private volatile boolean frameReady = false;
	
	/**
	 * -1 means no GL texture exists yet; onUpdateTexture creates it on the first frame it decodes.
	 */
	private int textureId = -1;

	private GifDecoder gifDecoder;
	/**
	 * Four bytes per pixel (RGBA); for example, a 200x100 GIF needs 80000 bytes.
	 */
	private byte[] frameBuffer = null;
	private long frameIntervalUs = 0;
	private long displayStartUs = 0;
	/**
	 * The default range covers the whole timeline until setDisplayTimeRange narrows it.
	 */
	private long displayEndUs = Long.MAX_VALUE;
	private String tempFilePath ;

	private FilterGroup filterGroup;
	
	private BoxMediaInfo mediaInfo;

	
	/**
	 * 动图文件路径
	 * @param context
	 * @param resId 动图资源id,文件会被复制到临时目录下
	 */
	public GifLayer(Context context, int resId, int width, int height) {
		super(width, height, null,DrawPadUpdateMode.AUTO_FLUSH);
		
		// The resource's string value is used as a path, and its last segment becomes the temp
		// file name. If a file with that name already exists it is reused without copying.
		String inPath = context.getResources().getString(resId);
		String name = inPath.substring(inPath.lastIndexOf("/") + 1);
		tempFilePath =LanSoEditorBox.getTempFileDir() + name;
		try {
			File file = new File(tempFilePath);
			if (!file.exists()) {

				InputStream inputStream = context.getResources().openRawResource(resId);
				FileOutputStream outputStream = new FileOutputStream(tempFilePath);

				byte[] buffer = new byte[1024 * 7];
				int readCount = 0;
				while ((readCount = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, readCount);
				}
				outputStream.close();
				inputStream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any copy failure leaves tempFilePath null, and that null path is what BoxMediaInfo
			// receives.
			tempFilePath = null;
		}

		mediaInfo=new BoxMediaInfo(tempFilePath);
		// If prepare fails, no decoder or buffer is created, and onUpdateTexture then returns at
		// once because gifDecoder is null.
		if(mediaInfo.prepare()){
			// Microseconds per frame; for example, 25 fps gives 40000.
			frameIntervalUs = (long) (1000000.f / mediaInfo.vFrameRate);
			layerWidth=mediaInfo.vWidth;
			layerHeight=mediaInfo.vHeight;
			
			frameBuffer = new byte[(int) (layerWidth * layerHeight * 4)];

			gifDecoder = new GifDecoder(tempFilePath, layerWidth,layerHeight, frameIntervalUs);
			gifDecoder.start();
			 
		} 
	    transformFilter=new TransformFilter(drawBuffer);
	 
	    sourceWidth=mediaInfo.getWidth();
		sourceHeight=mediaInfo.getHeight();
	}
	
	/**
	 * 动图文件路径
	 * @param path 动图文件路径
	 */
	public GifLayer(String path,  int width, int height) {
		super(width, height, null,DrawPadUpdateMode.AUTO_FLUSH);
		tempFilePath =null;
		
		mediaInfo=new BoxMediaInfo(path);
		if(mediaInfo.prepare()){
			frameIntervalUs = (long) (1000000.f / mediaInfo.vFrameRate);

			layerWidth=mediaInfo.vWidth;
			layerHeight=mediaInfo.vHeight;
			
			frameBuffer = new byte[(int) (layerWidth * layerHeight * 4)];
			gifDecoder = new GifDecoder(path, layerWidth,layerHeight, frameIntervalUs);
			gifDecoder.start();
			 
		} 
	    transformFilter=new TransformFilter(drawBuffer);
	 
	    sourceWidth=mediaInfo.getWidth();
		sourceHeight=mediaInfo.getHeight();
	} 
	
	/**
	 * 向当前Layer中添加一个子层
	 * @return 子层控制句柄
	 */
	public SubLayer addSubLayer() {
		// Returns null before onInitialize, because the filter group is created there.
		return filterGroup != null ? filterGroup.addSubLayer() : null;
	};
	
	/**
	 * 增加子图层
	 * @param useColorChange  子图层是否使用主图层的颜色滤镜
	 */
	public SubLayer addSubLayerUseMainFilter(boolean useColorChange) {
		return filterGroup != null ? filterGroup.addSubLayerUseMainFilter(useColorChange) : null;
	};
	
	@Override
	public final int onInitialize() {
		
		super.onInitialize();
	
		// Skipped when any size is zero, for example when the media info failed to prepare.
		if (padWidth > 0 && padHeight > 0 && layerWidth > 0 && layerHeight > 0) {
			GlMatrixUtils.orthoM(projectionMatrix, 0f, padWidth, 0f, padHeight);
            transformFilter.setPosition(padWidth / 2f, padHeight / 2f);
            transformFilter.setScale(layerWidth, layerHeight);  
		}
		
		filterGroup = new FilterGroup(padWidth, padHeight,3);
	    filterGroup.setLayerSize(layerWidth, layerHeight);
	    applyLayerSize();

	    setOutputSize(layerWidth, layerHeight);
		synchronized (frameLock){
			frameReady=true;
			frameLock.notify();
		}
		return 0;
	}
	
	@Override
	public final void onUpdateTexture() {
		
        /**如果当前时间不在展示gif的时间区间,返回*/
		if(gifDecoder==null || !(currentPtsUs >= displayStartUs && currentPtsUs <= displayEndUs)){
			return;
		}

		// Time is measured from the start of the range. For example, with a 2000000 us GIF,
		// 5000000 wraps to 1000000. Because the test is strictly greater, exactly 2000000 stays at
		// 2000000.
		long timeUs=currentPtsUs-displayStartUs;

        /**所制定的时间大于gif时长时,循环减去gif时长*/
		if(gifDecoder.hasDuration()){
			if(timeUs>gifDecoder.getDurationUs()){
				while (timeUs>gifDecoder.getDurationUs()){
					timeUs-=gifDecoder.getDurationUs();
				}
			}
		}

		// A failed read is only logged; the buffer is still uploaded with whatever it holds.
		boolean decodResult=gifDecoder.readFrame(frameBuffer, timeUs);
		if(!decodResult){
			LSOLog.e("gif layer get frame error . want pts: "+timeUs);
		}
		ByteBuffer buffer = ByteBuffer.wrap(frameBuffer);

		 int w0=(int) layerWidth;
		 int h0=(int) layerHeight;
		 // The first frame allocates the texture with texImage2D. Later frames overwrite it in
		 // place with texSubImage2D at the same size, which relies on layerWidth and layerHeight
		 // staying fixed.
		 if(textureId==-1){
			int[] textures = new int[1];
			GlUtils.genTextures(1, textures, 0);
			
			textureId=textures[0];
			GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GlUtils.texParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, (float) GLES20.GL_LINEAR);
			GlUtils.texParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, (float) GLES20.GL_LINEAR);
			GlUtils.texParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, (float) GLES20.GL_CLAMP_TO_EDGE);
			GlUtils.texParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, (float) GLES20.GL_CLAMP_TO_EDGE);
			GlUtils.texImage2D(GLES20.GL_RGBA,w0,h0,GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE,buffer);
		 
		 }else{
			GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, textureId);

			GlUtils.texSubImage2D(w0, h0, GLES20.GL_UNSIGNED_BYTE, buffer);
		 }


		setInputTexture(textureId);
		
		super.onUpdateTexture();//父类处理.
		 
		if(filterGroup!=null){
			filterGroup.drawTexture(textureId, getDrawMode());
		}
	}

	
	@Override
	public final void onDrawFrame() {
		
        // Drawing waits until a texture has been uploaded, while the filter group is drawn on
        // every call.
        if(shouldDraw()){	
		   if(transformFilter!=null && textureId!=-1){
		        transformFilter.drawShader(layerTextureId, projectionMatrix,getDrawMode());
		   }   
		}
        
        filterGroup.draw();
	}
	
	@Override
	public final void onRelease() {
		super.onRelease();
		// Removes the copied resource file. For the path constructor tempFilePath is null.
		FileUtils.deleteFile(tempFilePath);

		if (gifDecoder != null) {
			gifDecoder.release();
			gifDecoder = null;
		}
		
	    if(filterGroup!=null){
	    	filterGroup.release();
	    	filterGroup=null;
	    }    
	}
	
	@Override
	public final boolean awaitFrame() {

		synchronized (frameLock) {
            // This waits with no timeout. The flag stays set once onInitialize has run, so a call
            // made after it returns at once.
            while (!frameReady) {
                try {
                	frameLock.wait();
                } catch (InterruptedException e) {
                      // ignore
                }
            }
        }
		return frameReady;
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		if(filterGroup!=null)
		   filterGroup.pause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		if(filterGroup!=null)
		   filterGroup.resume();
	}
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if(filterGroup!=null)
		   filterGroup.destroy();
	}
	
	/*
	 * 移除所有子层
	 */
	public void removeAllSubLayer() {
		if (filterGroup != null) {
			filterGroup.removeAllSubLayer();
		}
	}
	/*
	 * 移除指定的子层
	 */
	public void removeSubLayer(SubLayer subLayer) {

		if (subLayer != null) {
			if (filterGroup != null) {
				filterGroup.removeSubLayer(subLayer);
			}
		}
	}

    @Override
	public void setDisplayTimeRange(long startUs, long endUs) {
		super.setDisplayTimeRange(startUs, endUs);
		// Kept locally because onUpdateTexture uses the start both as the range test and as the
		// time origin for the GIF.
		displayStartUs = startUs;
		displayEndUs = endUs;
	}	
	 
    
    /**
     * 设置缩放比例.
     * @param scale
     */
	@Override
    public void setScale(float scale ) {
       // Scales the GIF's own size; for example, 200x100 with scale 2 gives 400x200.
       setScaledValue(layerWidth*scale, layerHeight*scale);
    }
	
	/**
	 * 设置缩放比例,在宽高方向上.
	 * @param scaleW
	 * @param scaleH
	 */
	@Override
    public void setScale(float scaleW ,float scaleH) {
       setScaledValue(layerWidth*scaleW, layerHeight*scaleH);
    }
}
