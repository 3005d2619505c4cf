/*
 * Opens a video path and verifies it can be played as a layer. It first tries a shared MediaSource
 * from MediaSourceManager and, if one is found, takes its media info. Otherwise it probes the
 * file: the media info must report a video track with positive duration. The first video track
 * must have a non-zero size and be accepted by a hardware-created MediaCodec decoder, and
 * ScaleUtil.canOpenLayer must also accept the path. Every failure leaves the constructor as an
 * exception, checked ones included.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

public final class VideoSource  {
    public VideoMediaInfo mediaInfo;
    private String path;
    @SuppressWarnings("deprecation")
	private boolean ready = false;
    
    private MediaSource cachedSource;

    @SuppressWarnings("deprecation")
	public VideoSource(String path) {
        try {
    	// With a cached source, all probing is skipped and path stays null.
    	cachedSource=MediaSourceManager.getInstance().obtainSource(path);
    	if(cachedSource!=null){
    		cachedSource.prepare();
    		mediaInfo=cachedSource.mediaInfo;
    		return;
    	}
    	
    	mediaInfo = new VideoMediaInfo(path);
        // Files without video or with zero duration fail here with an IOException.
        if(!mediaInfo.prepare() || !mediaInfo.hasVideo() || !(mediaInfo.vDuration>0)){
        	throw new IOException("LSOAsset ERROR. input file error. media Info :"+ mediaInfo);
        }
		this.path= path;

        String mineType = null;
        int videoWidth = 0;
        int videoHeight =0;
        MediaFormat inputFormat =null;
	    MediaExtractor extractor = new MediaExtractor();
	    try {
	    	extractor.setDataSource(path);
	    	int trackCount = extractor.getTrackCount();
		    // Only the first track whose MIME type starts with "video/" is used; with none, the
		    // size stays 0 and ready stays false.
		    for (int index = 0; index < trackCount; index++) {
		    	inputFormat= extractor.getTrackFormat(index);
		    	mineType =  inputFormat.getString(MediaFormat.KEY_MIME);
		    	if(mineType.startsWith("video/")){
                    videoWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
                    videoHeight =  inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    extractor.selectTrack(index);
                    break;
		    	} 
	    	}
		    if(inputFormat!=null && videoHeight!=0 &&videoWidth!=0){
		    	 // 试着创建并启动解码器, 确认该格式能硬件解码.
		    	 MediaCodec testDecoder = MediaCodec.createDecoderByType(mineType);
		    	 try {
		    	     testDecoder.configure(inputFormat, null, null, 0);
		    	     testDecoder.start();
		    	     testDecoder.stop();
		    	 } finally {
		    	     testDecoder.release();
		    	 }

		    	 // ready becomes true only after the decoder configures and starts; any exception
		    	 // above is logged and leaves it false.
		    	 ready = true;
		    }else{
		       LSOLog.e("frame pool prepare error . input format is null.");
		    }
		
	    } catch (Exception e) {
	       LSOLog.e("framePool ",e);
	    }finally{
	    	extractor.release();
	    }
	    // A failed probe becomes LSOFileNotSupportException carrying the media info.
	    if(ready==false || ScaleUtil.canOpenLayer(this.path)==false){
	        throw new LSOFileNotSupportException("LSOAsset error.ExtHWBefore not support.. info is : "+mediaInfo.toString());
	    }
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged, so IOException and the unsupported-file
            // exception reach the caller as they are.
            throw sneakyThrow(t);
        }
    }

   /**
    * 取第一个视频轨道的宽度.
    * @return 宽度
    */
   public int getWidth(){
        return  mediaInfo.getWidth();
    }
    
    /**
     * 取第一个视频轨道的高度
     * @return 高度
     */
    public int getHeight(){
        return  mediaInfo.getHeight();
    }
    
    public long getDurationUs() {
        return mediaInfo.getDurationUs();
    }
    
    public MediaSource getMediaSource(){
    	// Obtained and prepared on first use when the constructor did not find a cached source.
    	if(cachedSource==null){
    		cachedSource=MediaSourceManager.getInstance().obtainSource(mediaInfo);
    		cachedSource.prepare();
    	}
    	return cachedSource;
    }

    @Override
    public void finalize() throws Throwable {
    	super.finalize();
    }

    // 抛出受检异常而不在构造方法上声明.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown as is; the RuntimeException return
        // type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
