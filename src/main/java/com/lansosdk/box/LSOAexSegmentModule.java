/*
 * Holds one animation description, given as a file path or a stream, and loads it asynchronously
 * through AexJsonLoader, whose callbacks receive this module. The size, frame, duration and
 * overlay getters read aexDocument and throw NullPointerException until it is set. The module also
 * keeps optional side inputs: a background video decoded by its own processor, a colour and alpha
 * MV pair, and an audio path.
 */
package com.lansosdk.box;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.overlay.AexMetadata;
import app.overlay.ImageOverlay;
import app.overlay.TextOverlay;
import app.overlay.TimelineView;
import loader.AexJsonLoader;

public class LSOAexSegmentModule {
	private String                                        jsonPath;
	private InputStream                                  jsonStream;

	public  TimelineView                      aexDocument;
	public  VideoMediaInfo                            backgroundVideo=null;
	private OnAexJsonPrepareListener                   jsonPrepareListener=null;
	public  String                                         audioPath;
	public  BackgroundVideoProcessor               backgroundVideoProcessor=null;
	public  MVAsset mvVideo;
	
	/**
	 * Falls back to 100 when the document has no project metadata; the same holds for the height.
	 */
	public	int getWidth() {
		AexMetadata project =	aexDocument.project;
		int ret = 100;
		if(project!=null){
			ret = project.getWidth();
		}
		return ret;
	}
	public	int getHeight() {
		AexMetadata project =	aexDocument.project;
		int ret = 100;
		if(project!=null){
			ret = project.getHeight();
		}
		return ret;
	}
	
	/**
	 * Falls back to a single frame when project metadata is absent.
	 */
	public	int getTotalFrames() {
		AexMetadata project =	aexDocument.project;
		int ret=1;
		if(project!=null){
			ret = project.getTotalFrames();
		}
		return ret;
	}
	public final List<ImageOverlay> getAexImages()
	{
		synchronized (this) {
			return aexDocument.getImageOverlays();
		}
	}

	private List<ImageOverlay>    aexImages=null;
	
	/**
	 * Builds, once, a list holding only the first image overlay and caches it. It returns null
	 * while the document has no image overlays, and later document changes are not reflected.
	 */
	public List<ImageOverlay> getAexImageList() {
		 synchronized (this) {
			 if(aexImages==null && aexDocument.getImageOverlays().size()>0){
				 aexImages=new ArrayList<ImageOverlay>();
				 aexImages.add(aexDocument.getImageOverlays().get(0));
			 }
			 return aexImages;
		}
	}
	public List<TextOverlay>        getAexTextList() {
		synchronized (this) {
			return aexDocument.getTextOverlays();   
		}
	}
	
	public long	getDurationUs(){
		return aexDocument.getDurationMicros();
	}
	
	/**
	 * A video that fails prepare changes nothing; on success any earlier processor is released
	 * before a new one is started for the new video.
	 */
	public void setBackGroundVideo(String path) {
		final VideoMediaInfo info =new VideoMediaInfo(path);
		if(info.prepare()){
			backgroundVideo = info;
			if(backgroundVideoProcessor!=null){
				backgroundVideoProcessor.release();;
				backgroundVideoProcessor=null;
			}
			backgroundVideoProcessor=new  BackgroundVideoProcessor(info);
			backgroundVideoProcessor.start();
		}
	}
	
	/**
	 * 设置MV视频, 两个文件都存在时才生效;
	 *  @param colorPath
	 * @param alphaPath
	 */
	public  void setMvVideo(String colorPath,String alphaPath)throws Exception {
		// When either file is missing, mvVideo keeps its previous value.
		if(FileUtils.fileExists(colorPath)  &&  FileUtils.fileExists(alphaPath)) {
			mvVideo = new MVAsset(colorPath, alphaPath);
		}
	}

	/**
	 * 声音文件
	 * @param path
	 */
	public void addAudioPath(String path) {
		BoxMediaInfo info = new VideoMediaInfo(path);
		// The path is kept only if the file exists, prepares, and has an audio track; otherwise
		// audioPath keeps its earlier value.
		if(FileUtils.fileExists(path) && info.prepare()){
			if(info.hasAudio()){
				audioPath = path;
			}
		}
	}

	public static boolean fileExist(String fileName){
		if(fileName!=null){
			File file = new File(fileName);
			if(file.exists()){
				return true;
			}
		}
		return false;
	}
	

	
	/**
	 * Releases only the background video processor.
	 */
	public  void release() {
		if(backgroundVideoProcessor!=null){
			backgroundVideoProcessor.release();
			backgroundVideoProcessor=null;
		}
		
	}

	@Override
	public String toString() {
		String ret="";
		if(aexDocument!=null){
			
			List<ImageOverlay> list=	aexDocument.getImageOverlays();
			for(ImageOverlay aa:list){
				 ret+="* 图片名字: "+	aa.imageId+" width: "+aa.imageWidth+" height: "+aa.imageHeight+
						 " 开始时间(start Time):"+ aa.startTime+" 时长(duration):"+aa.duration+"\n";
			}
		}
		return ret;
	}
	public static OnAexJsonPrepareListener getPrepareListener(
			LSOAexSegmentModule p) {
		return p.jsonPrepareListener;
	}
	
	public  LSOAexSegmentModule(String jsonFile1){
		jsonPath=jsonFile1;
	}
	public  LSOAexSegmentModule(InputStream	jsonFile1){
		jsonStream=jsonFile1;
	}
	
	/**
	 * 异步准备, 在准备完成后 调用 jsonPrepareListener
	 * @param listener1
	 */
	public  void prepareAsync(final Context context,final OnAexJsonPrepareListener listener1){
		this.jsonPrepareListener=listener1;
		// A null listener is stored but no loading starts. A path takes priority over a stream,
		// and having neither reports failure synchronously.
		if(listener1==null) return ;
		if(jsonPath !=null){
			AexJsonLoader.loadFromFile(context, jsonPath, new JsonFileLoadCallback(this));
		}else if(jsonStream !=null){
			AexJsonLoader.loadFromStream(context, jsonStream,new JsonStreamLoadCallback(this));
		}else{
			listener1.onPrepared(false, null);
		}
	}
}
