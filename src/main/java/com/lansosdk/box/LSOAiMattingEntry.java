/*
 * Keeps a single static ILSOAiMatting shared by all instances, which delegate to it and return
 * defaults when none is set.
 */
package com.lansosdk.box;

public class LSOAiMattingEntry {
	private static ILSOAiMatting  segmenter=null;

	public static boolean	isSupportNPU(){
		return segmenter!=null && segmenter.isSupportNPU();
	}
	public static boolean	isValid(){
		return (segmenter!=null);
	}
	public static void setSegment(ILSOAiMatting segment){
		segmenter=segment;
		// Also hands the same implementation to DeviceInfo.
		DeviceInfo.setAiMatting(segment);
	}
	
	/**
	 * 返回matting进行推理时输入的宽度, 没有设置matting时返回512;
	 * @return
	 */
	public int getWidth(){
		return segmenter!=null ? segmenter.getWidth() : 512;
	}
	
	/**
	 * 初始化
	 * @param threads
	 */
	public void	initWithLevel(int threads){
		if(isSupportNPU()){
			// With NPU support the requested thread count is replaced by 10.
			threads=10;
		}
		if(segmenter!=null){
			segmenter.init(threads);
		}
	}
	
	public  void   release () {
		if(segmenter!=null){
			segmenter.release();
		}
	}
	
	public byte[] segmentRgba(byte []input){
		if(segmenter!=null){
			return segmenter.segmentRgba(input);
		}
		// Without a segmenter, returns a zero-filled array of 262,144 bytes.
		return new byte[512*512];
	}
}
