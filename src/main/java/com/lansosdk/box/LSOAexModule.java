/*
 * Holds an AEx composition that is loaded asynchronously from a file path or an input stream,
 * along with an optional background video, MV video, audio path and volume. prepareAsync prefers
 * the path and hands AexJsonLoader a callback that wraps this module. The size, frame, duration
 * and overlay getters dereference aexComposition directly, so it must be assigned before they are
 * called.
 */
package com.lansosdk.box;

import android.content.Context;

import loader.AexJsonLoader;
import app.overlay.ImageOverlay;
import app.overlay.TextOverlay;
import app.overlay.TimelineView;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * AEx资源模块, 解析AEx文件路径或输入流, 并可设置背景视频, MV视频和音频.
 */
public class LSOAexModule {

	/**
	 * Not assigned in this class; toString is the only reader that checks it for null.
	 */
	public TimelineView aexComposition;

	public String audioPath;

	public VideoMediaInfo backgroundVideo = null;// 背景视频
	public BackgroundVideoProcessor backgroundLayer = null;// 背景视频的处理器
	
	private OnAexJsonPrepareListener prepareListener=null;
	
	
	private String filePath;//如果是文件路径,保存到文件路径中.
	private InputStream inputStream;  //如果是文件资源.则保存在文件输入流中,最后进行prepare.
	
	
	private float audioVolume = 1f;// 音频音量
	
	public MVAsset mvVideo;
	
	public LSOAexModule(String file){
		filePath=file;
	}
	
	public LSOAexModule(InputStream input){
		inputStream=input;
	}
	
	
	/**
	 * Falls back to 100 when the composition has no project.
	 */
	public int getWidth(){
		if(aexComposition.project != null){
			return aexComposition.project.getWidth();
		}else
			return 100;
	}
	
	public int getHeight(){
		if(aexComposition.project != null){
			return aexComposition.project.getHeight();
		}
		else
			return 100;
	}
	
	/**
	 * 解析获得帧的总数.
	 */
	public int getTotalFrameUs() {
		// Returns the frame count plus one: a project with 90 frames gives 91, and no project
		// gives 2.
		int totalFrameCount = 1;

		if (aexComposition.project != null) {
			totalFrameCount = aexComposition.project.getFrameCount();
		}

		return totalFrameCount + 1;
	}
	
	public static boolean fileExist(String path) {
		if (path == null)
			return false;

		File file = new File(path);
		boolean exists = file.exists();
		
		if(exists){
			return true;
		}else
			return false;
	}

	/**
	 * These static accessors let callers read the private listener and path by passing in a
	 * module.
	 */
	public static OnAexJsonPrepareListener getPrepareListener(LSOAexModule aex3Dmodule) {
		return aex3Dmodule.prepareListener;
	}
	
	
	public static String getFilePath(LSOAexModule aex3DModule) {
		return aex3DModule.filePath;
	}
	

	/**
	 * 设置音频路径, 只有文件存在且含有音频时才生效.
	 * 
	 * @param path 音频文件的路径.
	 */
	public void addAudioPath(String path){
		
		// The path is kept only if the file exists, the info prepares, and it has audio; otherwise
		// the earlier audioPath stays.
		BoxMediaInfo info=new VideoMediaInfo(path);
		
		if(FileUtils.fileExists(path) && info.prepare() && info.hasAudio()){
			audioPath=path;
		}
	}
	
	/**
	 * 设置背景视频
	 * @param path 视频的路径.
	 */
	public void setBackGroundVideo(String path){
		VideoMediaInfo  bgVideo=new VideoMediaInfo(path);
		// On failure, the previous video and processor stay; on success the old processor is
		// released before the new one starts.
		if(bgVideo.prepare()){
			backgroundVideo=bgVideo;
			if(backgroundLayer!=null){
				backgroundLayer.release();
				backgroundLayer=null;
			}
			backgroundLayer=new BackgroundVideoProcessor(bgVideo);
			backgroundLayer.start();
		}
	}
	
	/**
	 * 设置MV视频, 两个文件都存在时才生效.
	 */
	public void setMvVideo(String bgColorFile,String maskFile) throws Exception{
		// If either file is missing, mvVideo is left unchanged.
		if(FileUtils.fileExists(bgColorFile) && FileUtils.fileExists(maskFile)){
			mvVideo=new MVAsset(bgColorFile,maskFile);
		}
	}
	
	
	/**
	 * 设置音频的音量.
	 * 
	 * @param audioVolume 音量
	 */
	public void setAudioVolume(float audioVolume) {
		this.audioVolume = audioVolume;
	}
	
	public float getAudioVolume(){
			return audioVolume;
	}
	
	
	public List<ImageOverlay> getAexImageList(){
		List<ImageOverlay> imgList=null;
		// The lock covers only the fetch, so the caller uses the returned list without holding it.
		synchronized (this) {
			imgList=aexComposition.getImageOverlays();
		}
		return imgList;
	}
	
	public List<TextOverlay> getAexTextList(){
		List<TextOverlay> aexTextList=null;
		synchronized (this) {
			aexTextList=aexComposition.getTextOverlays();
		} 
		return aexTextList;
	}
	
	
	
	  @Override
	    public String toString() {
		 // Builds one line per image overlay; the result is empty when there is no composition or
		 // no overlays.
		 String string="";
		 
		 if(aexComposition!=null){
			 Iterator<ImageOverlay> iterator =aexComposition.getImageOverlays().iterator();
			 
			 while(iterator.hasNext()){
				 ImageOverlay item=iterator.next();
				 
				 string=string+"* 图片名字: "+item.imageId+" width: "+item.imageWidth+" height: "+
			                item.imageHeight+" 开始时间(start Time):"+item.startTime+" 时长(duration):"+item.duration+" total Frame:"+item.imageObject.totalFrames+"\n";
			 }
		 }
		 return string;
	    }
	
	
	public void prepareAsync(Context ctx, OnAexJsonPrepareListener listener){
		this.prepareListener=listener;
		
		// The listener is stored before this test, so a null listener clears it and nothing is
		// loaded.
		if(listener ==null)
			return;
		
		if(filePath!=null){
			AexJsonLoader.loadFromFile(ctx, filePath,new FilePrepareCallback(this));
		}else  if(inputStream !=null){
			AexJsonLoader.loadFromStream(ctx, inputStream,new StreamPrepareCallback(this));
		}else{
			// With neither a path nor a stream, failure is reported at once on the calling thread.
			listener.onPrepared(false,null);
		}
		
		
	}
	
	public long getDurationUs() {
		return aexComposition.getDurationMicros();
	}
	
	public void release(){
		
	}
   
}
