/*
 * Produces a matted version of a GPU texture. segmentTextureOnGPU asks the MattingEngine for a
 * mask texture and draws the input through a MattingRenderer into segmentBuffer, honouring the
 * camera flip. When enabled and a mask exists, that result is drawn again through a GpuFilter with
 * the mask into drawBuffer. GL objects are created lazily on first use at the size given then, so
 * calls must run on a thread with the GL context current.
 */
package com.lansosdk.box;

import com.lansosdk.box.filter.GpuFilter;
import com.lansosdk.box.filter.GpuFilterConstants;

import java.util.concurrent.atomic.AtomicBoolean;

public class LSOAiMattingAPI {
    private MattingEngine maskEngine=null;
	private GpuFilter filter;
    private FrameBuffer drawBuffer =null;
    private int maskTexture=-1;
    private AtomicBoolean enabled = new AtomicBoolean(false);
    private FrameBuffer segmentBuffer=null;
    private MattingRenderer segmentRenderer=null;
    private boolean cameraFlipped=false;
    
	public LSOAiMattingAPI(boolean  npuMode,boolean flip) {
        this.maskEngine=new MattingEngine(npuMode);
         this.cameraFlipped=flip;
	}
	/**
	 * 
	 * @param textureId
	 * @param width	输入的视频宽和高,
	 * @param height
	 */
    private int renderMaskedTexture(int textureId,int width,int height){
    	// Returns the input unchanged until setEnable(true) is called or while no mask texture
    	// exists.
    	if(this.enabled.get()==false  || this.maskTexture ==-1){
    		return textureId;
    	}
    	try{
    		// The filter and drawBuffer are created once at the first width and height; later
    		// calls with other sizes reuse them unchanged.
    		if(this.filter ==null){
        		this.filter= new GpuFilter();
           		this.drawBuffer= new FrameBuffer(width,height);
           		this.filter.init();  
        	}
            this.filter.getMaskInput().setTextureId(this.maskTexture);
           	this.drawBuffer.bind();
            if (this.filter!=null) {
            	this.filter.draw(GpuFilterConstants.IDENTITY_MATRIX, 
            			textureId, TextureCoords.IDENTITY_MATRIX);
            }
            // Restores the default framebuffer so later drawing by the caller is not redirected.
            GlUtils.bindFramebuffer(0);
            return this.drawBuffer.getTextureId();
         }catch (Exception e) {
        	 LSOLog.e("draw texture error. ",e);
        	 return textureId;
         }
    }
    /**
     *在GPU上执行摄像头翻转操作
     * @param flip
     */
    public void  changeCameraOnGPU(boolean flip){
    	// Dropping the renderer and buffer makes the next segment call rebuild them with the new
    	// flip setting.
    	if(segmentBuffer !=null){
    		segmentBuffer.release();
    		segmentBuffer=null;
    	}
    	if(segmentRenderer !=null){
    		segmentRenderer.release();
    		segmentRenderer=null;
    	}
    	this.cameraFlipped=flip;
    }
    
    /**
     * 是否准备好,
     * @return
     */
    public boolean isReady() {
		return this.enabled.get() && maskEngine.isReady();
	}
    public void release(){
    	// Disables first, then frees every GL object and the engine; no segment call may follow,
    	// since maskEngine is then null.
    	this.enabled.set(false);
    	
    	if(maskEngine!=null) {
			maskEngine.release();
			maskEngine=null;
		}
    	if(this.segmentBuffer !=null){
    		this.segmentBuffer.release();
    		this.segmentBuffer=null;
    	}
    	if(this.segmentRenderer !=null){
    		this.segmentRenderer.release();
    		this.segmentRenderer=null;
    	}
    	if(this.filter !=null){
    		this.filter.release();
    		this.filter=null;
    	}
    	
    	if(this.drawBuffer!=null){
    		this.drawBuffer.release();
    		this.drawBuffer=null;
    	}
    	this.maskTexture=-1;
    }
    
	public void setEnable(boolean on) {
		this.enabled.set(on);
	}
    /**
     * 对输入纹理做抠图, 返回处理后的纹理;
     * @param textureId
     * @param matrix
     * @param width
     * @param height
     */
    public   int segmentTextureOnGPU(int textureId,float []matrix,int width,int height){
		// The mask is computed on every call, even while matting is disabled.
		this.maskTexture=maskEngine.segment(true,textureId,matrix,width,height);
		
	    // The buffer and renderer are built once from the texture id, size and flip of the first
	    // call after creation or a camera change.
	    if(this.segmentRenderer==null){
	        segmentBuffer=new FrameBuffer(width, height);
	        segmentRenderer=new MattingRenderer(textureId, true,  this.cameraFlipped ,width,height);
	        segmentRenderer.init();
	    }
	    segmentBuffer.bind();
	    segmentRenderer.draw();
	    GlUtils.bindFramebuffer(0);
	    return renderMaskedTexture(segmentBuffer.getTextureId(),width,height);
    }
}
