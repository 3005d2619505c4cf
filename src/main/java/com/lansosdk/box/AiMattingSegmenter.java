/*
 * Segments an RGBA frame with one of two matting backends: initModel builds either an
 * LSOAiMattingEntry or a TnnSegmenter, and segment, the size getters and release each dispatch on
 * whichever field is non-null. Call initModel before segment; until then segment returns null and
 * the size getters report 384.
 */
package com.lansosdk.box;

/**
 * AI抠图,
 * 优先使用LSOAiMattingEntry, 不可用时使用TNN的模型.
 */
public final class AiMattingSegmenter {
	private LSOAiMattingEntry matting;
	private TnnSegmenter  tnnSegmenter;
	
	/**
	 * Passed to initWithLevel; stays 8 unless initModel lowers it to 3 for a device without GPU
	 * support or replaces it with a DeviceInfo level above 5.
	 */
	private int modelLevel=8;
	public AiMattingSegmenter() {
		super();
	}

	public final int getModelWidth(){
		if(this.matting!=null){
			return this.matting.getWidth();
		}else if(tnnSegmenter!=null){
			return TLibSegment.getWidth();
		}else{
			return 384;
		}
	}
	
	/**
	 * 初始化抠图模型.
	 * @param needGPU 是否强制使用GPU
	 */
	public final void initModel(boolean needGPU){
		LSOLog.d("AI Matting force use tnn...");
		// When the entry reports itself invalid, the TNN path is taken whatever needGPU says.
		if(!LSOAiMattingEntry.isValid()){
			 tnnSegmenter=new TnnSegmenter();
			 LSOLiveSegmentAPI.releaseOnGPU();
			 LSOLiveSegmentAPI.useFastModel();
			 return ;
		}else{
			if(needGPU==true){  //如果强制使用GPU
				modelLevel=8;
			}else{        //不支持GPU时, 使用等级3.
				// needGPU is set to true here so that, on a device without GPU support, the block
				// below still builds the entry, at level 3.
				if(!LSOLiveSegmentAPI.isSupportGPU()){
					modelLevel=3;
					needGPU=true;
				}
			}
			 
			if(needGPU){
				 matting = new LSOAiMattingEntry();
				 matting.initWithLevel(modelLevel);
			}else{
				// Example: needGPU false on a GPU-capable device with model level 7 builds the
				// entry at level 7; a level of 5 or less falls back to TNN.
				if(DeviceInfo.getModelLevel()>5){
					
					modelLevel=DeviceInfo.getModelLevel();
					 matting = new LSOAiMattingEntry();
					 matting.initWithLevel(modelLevel);
				 }else{
					 tnnSegmenter=new TnnSegmenter();
					 LSOLiveSegmentAPI.releaseOnGPU();
					 LSOLiveSegmentAPI.useFastModel();
				 }
			}
		}
	}
	
    /**
     * 运行抠图.
     * @param rgba
     * @return
     */
	public final byte[] segment(byte[] rgba){
		// The entry wins over TNN; null comes back when initModel never ran or the TNN call
		// throws.
		if(matting!=null){
			return matting.segmentRgba(rgba);
		}else if(tnnSegmenter!=null){
			try {
				return TnnSegmenter.segment(rgba);
			} catch (Exception e) {
				LSOLog.e("segment rgba  error. ");
				return null;
			} 
		}else{
			return null;
		}
	}

	public final int getModelHeight(){
		if(this.matting!=null){
			return this.matting.getWidth();
		}else if(tnnSegmenter!=null){
			return TLibSegment.getHeight();
		}else{
			return 384;
		}
	}
	
	/**
	 * Both fields are nulled, so a second call does nothing.
	 */
	public final void release(){
		if(matting!=null){
			matting.release();
			matting=null;
		}
		if(tnnSegmenter!=null){
			LSOLiveSegmentAPI.releaseOnGPU();
			
			 tnnSegmenter=null;
		}
	}

}
