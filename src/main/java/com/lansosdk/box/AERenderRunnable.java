/*
 * Renders a set of layers (AE json compositions, a background video, paired MV videos, bitmaps and
 * an optional logo) offscreen with OpenGL on its own thread, encodes each frame into a temporary
 * video file, then muxes in audio and reports the result. Callers add layers and audio before
 * start(). start() derives the pad size, gives it to every layer, spawns the thread and blocks in
 * waitForSignal() until run() has built EGL, buffers and the encoder, or has failed. run() loops
 * until the driving layer ends or running is cleared by stop() or cancel(), releases GL and the
 * encoder, merges audio, and signals again so a blocked stop() or cancel() returns. Results go
 * either straight to ILSOHandleInterface on the render thread or as messages through a MainHandler
 * bound to a Looper.
 */
package com.lansosdk.box;

import ae.calvolor.CompositionHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class AERenderRunnable implements Runnable {

	/**
	 * Monitor for the handshake between the caller thread and the render thread: signal() sets
	 * signaled and notifies, and waitForSignal() loops until it is true.
	 */
	private final Object lock = new Object();
	private volatile boolean signaled = false;
	/**
	 * Set true once run() has built the EGL pbuffer and false again by run()'s catch block, so
	 * start() returns false when setup fails.
	 */
	private boolean prepared = false;
	/**
	 * Volatile because the render loop polls it while stop(), cancel() or clearRunningFlag() clear
	 * it from another thread.
	 */
	private volatile boolean running = false;

	private Context context;

	/**
	 * 是否正在运行.
	 * 
	 * @return
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Pad size. It stays zero until addBgVideoLayer sets it or start() derives it from the layers.
	 */
	private int width = 0;
	private int height = 0;

	/**
	 * 背景色,默认为黑色
	 */
	private float bgRed = 0.0f;
	private float bgGreen = 0.0f;
	private float bgBlue = 0.0f;

	/***
	 * 设置背景色,0-1之间的浮点数 默认为黑色: red=0.0f,green=0.0f,blue=0.0f;
	 * 
	 * @param red
	 * @param green
	 * @param blue
	 */
	public void setbackgroundColor(float red, float green, float blue) {
		bgRed = red;
		bgGreen = green;
		bgBlue = blue;
	}

	private EglHelper eglSurface;

	/**
	 * 获得内部的宽度
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 获得内部的高度.
	 */
	public int getHeight() {
		return height;
	}

	private ArrayList<Layer> layers = new ArrayList<Layer>();
	private AEVideoLayer videoLayer;

	private LSOLayerPosition logoPosition = LSOLayerPosition.LEFT_TOP;
	private BitmapLayer logoLayer;

	/**
	 * 输出视频码率
	 */
	private int encodeBitrate = 0;

	/**
	 * Output length in microseconds and the divisor for progress percentages. AE json and MV
	 * layers set it only while it is still zero, but addBgVideoLayer always overwrites it.
	 */
	private long durationUs;
	/**
	 * Advanced by frameIntervalUs before each frame is pushed, so the first encoded frame is
	 * stamped one interval in: 40000 at the default interval, not zero.
	 */
	private long presentationTimeUs = 0;
	/**
	 * The default of 40000 µs is 25 frames per second. A 30 fps source gives (long)(1000000/30) =
	 * 33333.
	 */
	private long frameIntervalUs = 40000;
	private AudioMixer audioMixer = null;

	private AudioLayer mainAudioLayer = null;

	/**
	 * The first media file added with an audio track. Later video or MV layers do not replace it.
	 */
	private String audioSourcePath;
	/**
	 * True once any addAudioLayer call returns a layer. Without it, run() discards the mixer and
	 * uses audioSourcePath directly.
	 */
	private boolean hasExternalAudio;

	private String tempOutputPath;
	private String outputPath;

	/**
	 * When set, run() deletes the temporary output and sends no completion.
	 */
	private boolean cancelled = false;
	private VideoEncoder2 encoder;

	/**
	 * RGBA和YUV的单帧缓存.
	 */
	private IntBuffer pixelBuffer;
	/**
	 * Sized in run(). rgbaFrame uses the reader's stride times height. yuvFrame holds NV12: the Y
	 * plane of width*height bytes, then the chroma of width*height/2 bytes. For 1280x720 that is
	 * 921600 + 460800 = 1382400 bytes.
	 */
	private byte[] rgbaFrame = null;
	private byte[] yuvFrame = null;
	private byte[] uvPlane = null;
	private byte[] yPlane = null;

	/**
	 * 编码器返回的录制时长,合成音频时用来限制时长.
	 */
	private long audioDurationUs = 0;

	private ILSOHandleInterface handleListener = null;

	private MainHandler handler = null;
	private OnAERenderProgressListener progressListener = null;
	public OnAERenderCompletedListener mCompletedListener = null;
	public OnAERenderErrorListener mErrorListener = null;

	private OnDrawPadCancelAsyncListener cancelListener;

	private PboReadBuffer frameReader = null;
	/**
	 * Failed PBO reads since run() started. It is not reset on a successful read, so failures add
	 * up across the whole render.
	 */
	private int readFailures = 0;

	/**
	 * AE支持AE txt json文件格式,由AE生成,
	 * 
	 * @param model
	 * @return
	 */
	public AEJsonLayer addAeLayer(CompositionHolder model){
		// Rejected while running. The first layer that finds durationUs at zero also sets the
		// frame interval from the model's frame rate.
		if(running || model ==null)
			return null;
		
		if(model.composition!=null){
			if(durationUs==0){
				durationUs = model.composition.getDurationMs()*1000L;
				frameIntervalUs = (long) (1000000.f/model.getFrameRate());
			}
			
			
			// The layer is created at the composition's own frame size. The pad size is given to
			// it later by start().
			AEJsonLayer layer=new AEJsonLayer(model, model.composition.getFrameWidth(), model.composition.getFrameHeight());
			layers.add(layer);
			
			return layer;
		}else{
			return null;
		}
	}

	/**
	 * Overwrites width, height, duration and frame interval from this video whatever was added
	 * before. The layer also becomes videoLayer, and its isEnd() alone then ends the render loop.
	 */
	public AEVideoLayer addBgVideoLayer(String videoPath) {
		VideoMediaInfo mInfo = new VideoMediaInfo(videoPath);
		if (mInfo.prepare()) {
			this.width = mInfo.getWidth();
			this.height = mInfo.getHeight();
			// vDuration is in seconds. For example, 2.5 s becomes 2,500,000 µs.
			this.durationUs = (long) (1000 * 1000.0f * mInfo.vDuration);
			frameIntervalUs = (long) (1000.f * 1000.0f / mInfo.vFrameRate);
			videoLayer = new AEVideoLayer(mInfo, width, height, null,
					DrawPadUpdateMode.AUTO_FLUSH);
			layers.add(videoLayer);

			if (mInfo.hasAudio() && audioSourcePath ==null) {
				audioSourcePath = videoPath;
			}
			
			return videoLayer;
		} else {
			return null;
		}
	}

	/**
	 * 添加图片图层
	 * 
	 * @param bmp
	 * @return
	 */
	public BitmapLayer addBitmapLayer(Bitmap bmp) {
		if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
			BitmapLayer picLayer = new BitmapLayer(bmp);
			picLayer.aeMode = true;
			layers.add(picLayer);
			return picLayer;
		} else {
			return null;
		}
	}

	/**
	 * 带有Logo水印的图层:可以有动画
	 * 
	 * @param bitmaps
	 * @return
	 */
	public BitmapLayer addBitmapLayer(ArrayList<Bitmap> bitmaps,
			long perBitmapDisplayTimeUs, boolean needCycle) {
		if (bitmaps != null && bitmaps.size() > 0) {
			BitmapLayer picLayer = new BitmapLayer(bitmaps,
					perBitmapDisplayTimeUs, needCycle);
			picLayer.aeMode = true;
			layers.add(picLayer);
			return picLayer;
		} else {
			return null;
		}
	}

	/**
	 * 添加Logo水印图层.
	 * 
	 * @param bmp
	 * @param pos
	 * @return
	 */
	public BitmapLayer addLogo(Bitmap bmp, LSOLayerPosition pos) {
		if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0&& !running ) {
			BitmapLayer v1=new BitmapLayer(bmp);
			logoLayer = v1;
			logoPosition = pos;
			logoLayer.aeMode =true;
			
			return v1;
		} else {
			return null;
		}
	}

	/**
	 * path1,path2 是两个视频文件,
	 * 
	 * @param path1
	 *            : 视频1,
	 * @param path2
	 *            : 视频2
	 * @return
	 */
	public AEMVLayer addMVLayer(String path1, String path2) {
		// Both files must parse, and the call is rejected while running. Duration and interval
		// come from path1 only if no earlier layer set them.
		if (path1 == null || path2 == null)
			return null;

		BoxMediaInfo minfo1 = new BoxMediaInfo(path1);
		BoxMediaInfo minfo2 = new BoxMediaInfo(path2);

		if (minfo1.prepare() && minfo2.prepare() && !running) {
			AEMVLayer mvLayer = new AEMVLayer(minfo1, minfo2);

			if (durationUs == 0) {
				durationUs = (long) (1000 * 1000.0f * minfo1.vDuration);
				frameIntervalUs = (long) (1000.f * 1000.0f / minfo1.vFrameRate);
			}
			
			layers.add(mvLayer);
			
			if(minfo1.hasAudio() && audioSourcePath==null){
				audioSourcePath =path1;
			}

			return mvLayer;
		} else {
			return null;
		}
	}

	public AudioLayer addAudioLayer(String audioPath) {
		// The mixer's main track is fixed on the first audio call, so video and MV layers must be
		// added before any audio layer for their audio to be used.
		ensureAudioEditor();

		if (audioMixer != null) {
			AudioFileLayer layer= audioMixer.addAudioPath(audioPath);
			if(layer !=null){
				hasExternalAudio=true;
			}
			return layer;
		} else {
			return null;
		}
	}

	public AudioLayer addAudioLayer(String audioPath, long startTimeUs,
			long endTimeUs) {
		ensureAudioEditor();

		if (audioMixer != null) {
			// The audio range starts at startTimeUs on the timeline and is read from the file's
			// start, position 0.
			AudioFileLayer layer= audioMixer.addAudioRange(audioPath, startTimeUs, 0, endTimeUs);
			if(layer !=null)
				hasExternalAudio=true;
			
			return layer;
		} else {
			return null;
		}
	}

	public AudioLayer addAudioLayer(String audioPath, long videoStartTimeUs,
			long audioStartTimeUs, long audioDurationTimeUs ) {
		ensureAudioEditor();
		if (audioMixer != null) {
			AudioFileLayer layer=  audioMixer.addAudioRange(audioPath, videoStartTimeUs, audioStartTimeUs, audioDurationTimeUs);
			if(layer !=null)
				hasExternalAudio=true;
			return layer;
		} else {
			return null;
		}
	}
	
	
	/**
	 * 准备好音频图层.
	 */
	private void ensureAudioEditor() {
		// Built once. The main track comes from audioSourcePath if one is known; otherwise it is a
		// main track of the current durationUs.
		if (audioMixer == null) {
			audioMixer = new AudioMixer();
			if (audioSourcePath != null) {
				mainAudioLayer = audioMixer.addMainAudioPath(audioSourcePath);// 基本视频文件的音频.
			} else {
				mainAudioLayer = audioMixer.addMainAudioDuration(getDurationUS());
			}
		}
	}

	/**
	 * 获取主音频图层
	 * 
	 * @return
	 */
	public AudioLayer getMainAudioLayer() {
		return mainAudioLayer;
	}

	/**
	 * 视频时长
	 * 
	 * @return
	 */
	public long getDurationUS() {
		return durationUs;
	}

	/**
	 * 启动AE结合,
	 * <p>
	 * 运行后不能在添加新的图层<br>
	 * 
	 * @return
	 */
	public boolean start() {
		boolean initSuccess = true;

		// With no layers, start() returns false without starting the thread.
		if (layers.size() == 0) {
			prepared = false;
			initSuccess = false;
		} else {
			// 宽高取自AE json图层,没有时取自MV图层.
			if (width == 0 || height == 0) {
				// The loop does not break, so with several AEJsonLayers the last one's size wins.
				// The MV loop below works the same way.
				for (int i = 0; i < layers.size(); i++) {
					Layer tempLaye = layers.get(i);
					if (tempLaye instanceof AEJsonLayer) {
						AEJsonLayer ylayer = (AEJsonLayer) tempLaye;
						width = ylayer.jsonWidth;
						height = ylayer.jsonHeight;
					}
				}
			}
			if (width == 0 || height == 0) {
				for (int i = 0; i < layers.size(); i++) {
					Layer tempLaye = layers.get(i);
					if (tempLaye instanceof AEMVLayer) {
						AEMVLayer ylayer = (AEMVLayer) tempLaye;
						width = ylayer.mainMediaInfo.getWidth();
						height = ylayer.mainMediaInfo.getHeight();
					}
				}
			}
			
			// 对齐宽高
			if(width*height != 1920*270||RenderConfig.forceSizeAlign||RenderConfig.alignForDevice ){
				width=ScaleUtil.alignTo16(width);
				height=ScaleUtil.alignTo16(height);
			}
			
			// Checked after alignment. A zero size here means no layer supplied a size.
			if (width <= 0 || height <= 0) {
				prepared = false;
				initSuccess = false;
				LSOLog.e("AE add error. width or height is zero");
			} else {
				// 设置所有图层的缩放大小.
				for (int i = 0; i < layers.size(); i++) {
					// Every layer and the logo get the pad size before run() prepares them on the
					// GL thread.
					layers.get(i).setPadSize(width, height);
				}
				if (logoLayer != null) {
					logoLayer.setPadSize(width, height);
				}
			}
		}

		if (initSuccess == false) {
			return false;
		}

		// A second start() while running starts no new thread and just returns prepared. Otherwise
		// the call blocks until run() signals after setup or after an exception.
		if (running == false) {
			signaled = false;
			new Thread(this).start();
			waitForSignal();
		}
		return prepared;
	}
	
	@Override
	public void run()  {

		try {

			// The pbuffer context is made current on this thread. Every later GL call, including
			// layer prepare, draw and release, must happen here.
			eglSurface = new EglHelper();
			eglSurface.initPbuffer(width, height);
			eglSurface.makeCurrent();
			
			prepared = true;
			running = true;

			GlViewport.setSize(width, height);

			GlViewport.apply();
			
			// The reader's stride may be wider than width*4, so rgbaFrame is sized from it, not
			// from width.
			frameReader = new PboReadBuffer(width, height);
			pixelBuffer = IntBuffer.allocate(width * height);
			rgbaFrame = new byte[frameReader.getStride() * height];

			yPlane = new byte[width * height];
			uvPlane = new byte[width * height / 2];
			yuvFrame = new byte[width * height * 3 / 2];

			// onGlPrepare runs only after makeCurrent, because layers create GL objects there.
			for (Layer l : layers) {
				l.onGlPrepare();
			}
			if (logoLayer != null) {
				logoLayer.onGlPrepare();
				logoLayer.setPosition(logoPosition);
			}

			
			encoder = new VideoEncoder2();
			// A mixer that holds only the main track is dropped. At the end, the original source
			// audio is then stream-copied by muxAudioTrackAac instead of being remixed.
			if(!hasExternalAudio){
				if (audioMixer != null ){
					audioMixer.release();
					audioMixer=null;
				}
			}
			
			this.tempOutputPath =FileUtils.createTempPath();
			// The encoder is set up with 25 fps here whatever frameIntervalUs is. The bitrate is
			// the caller's value if positive, otherwise ScaleUtil.getBitrateMid of the pixel area.
			encoder.setup(width, height, 25, encodeBitrate > 0 ? encodeBitrate : ScaleUtil.getBitrateMid(width * height), tempOutputPath);
			encoder.start();

			if(audioMixer!=null){
				audioMixer.start();  
			}
			
			running=true;
			prepared = true;
			readFailures = 0;
			
			// The signal comes only after encoder and mixer have started, which releases start()
			// with prepared true.
			signal();

			while (running) {
				boolean finished;
				// Without a background video, the first AEJsonLayer decides the end, and the first
				// AEMVLayer does only if there is no json layer. With neither, the loop runs until
				// running is cleared.
				if (videoLayer == null) {
					finished = false;
					boolean hasJsonLayer = false;
					for (Layer l : layers) {
						if (l instanceof AEJsonLayer) {
							AEJsonLayer aeL = (AEJsonLayer) l;
							finished = aeL.isRenderEnd();
							hasJsonLayer = true;
							break;
						}
					}
					if (!hasJsonLayer) {
						for (Layer ly : layers) {
							if(ly instanceof AEMVLayer){
								AEMVLayer aeMV= (AEMVLayer) ly;
								finished= aeMV.isPlayEnd();
								break;
							}
						}
					}
				} else {
					finished = videoLayer.isEnd();
				}

				if (finished == true) {
					break;
				}
				// While the encoder cannot take a frame, nothing is drawn and time does not
				// advance. The loop sleeps 1 ms and polls again.
				if (encoder.isReadyForFrame()) {
					// A false return throws, which sends the catch path's error code 4.
					if (LayerShader.beginFrame(bgRed, bgGreen, bgBlue, 0.0f,
							3) == false) {
						throw new IOException("AE build layer error. maybe not Permission");
					}
								
					// All layers update first, then all draw, and the logo follows each pass so it
					// lands on top. MV layers pull their next video frame before updating. Layers
					// draw with the time from before this frame's increment.
					for (Layer l : layers) {
						if(l instanceof AEMVLayer){
							AEMVLayer aeMV= (AEMVLayer)l;
							aeMV.updateVideoFrame();
						}
						l.beforeUpdate();
						l.onUpdateFrame();
					}
					if (logoLayer != null) {
						logoLayer.onUpdateFrame();
					}
					for (Layer l : layers) {
						l.beforeDraw();
						l.setPresentationTimeUs(presentationTimeUs);
						l.onDrawFrame();
					}
					if (logoLayer != null) {
						logoLayer.beforeDraw();
						logoLayer.onDrawFrame();
					}

					LayerShader.endFrame();
					
				    if(RenderConfig.isPboEnabled() ){
				    	encodeFrame();
				    }else{
						//draw an frame. and read to buffer;
						pixelBuffer.position(0);
		    			// Synchronous read of the whole frame. It copies through a fresh byte
		    			// array each frame, unlike the PBO path in encodeFrame().
		    			GLES20.glReadPixels(0,0,width,height,GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,pixelBuffer);
		    			ByteBuffer mBuffer = ByteBuffer.allocate(width * height<<2);	
		    			pixelBuffer.position(0);
		    			mBuffer.asIntBuffer().put(pixelBuffer);
		    			
		    			byte[] temp = mBuffer.array();
		    			
		    			//画面是翻转的,翻转回来.
		    			LayerShader.RN3(temp, width<<2, rgbaFrame, width<<2, width, height);
		    			YuvRotateUtil.AexJsonLoader.rgbaToNv12(rgbaFrame, width<<2, width, height, yPlane, uvPlane);
		    			
		    			System.arraycopy(yPlane, 0, yuvFrame, 0, width * height);
		    			System.arraycopy(uvPlane, 0, yuvFrame, width * height, width * height / 2);
		    			presentationTimeUs +=frameIntervalUs;
		    			
		    			encoder.postPreviousFrame(); //前一帧的POST事件.
		    			
		    			LSOLog.w("AERender read data  will  very slow....");

		    			if (handleListener != null) {
		    				// Percent is presentationTimeUs*100/durationUs. For example, 2,000,000
		    				// of 8,000,000 µs gives 25.
		    				handleListener.onLSOProgress( presentationTimeUs,
		    						(int) ((presentationTimeUs * 100) / durationUs));
		    			} else if (handler != null) {
		    				Message msg = handler.obtainMessage(MSG_PROGRESS);

		    				// The 64-bit timestamp is split into the high 32 bits in arg1 and the
		    				// low 32 bits in arg2, so it fits the two int fields.
		    				msg.arg1 = (int) (presentationTimeUs >> 32);
		    				msg.arg2 = (int) (presentationTimeUs);
		    				handler.sendMessage(msg);
		    			}
		    			
		    			encoder.pushFrame(yuvFrame, presentationTimeUs);
				    }
				    
				} else {
					ScaleUtil.sleepMs(1);
				}
				
			}

			
			
			if(RenderConfig.isPboEnabled()){
				if( encoder.isReadyForFrame() ){
					encodeFrame();
				}
			}
			
			// 结束录制.
			for (Layer l : layers) {
				l.onRelease();
			}
			// Passing true stores the encoder's duration in audioDurationUs, which muxAudioTrack
			// uses for its -t limit.
			this.releaseResources(true);
			videoLayer=null;
			
			//released之后判断是否是cancel的.
			if( cancelled ){
				if (audioMixer != null) {
					audioMixer.release();
					audioMixer = null;
				}
				FileUtils.deleteFile(tempOutputPath);
			}else{
				// If a mixer exists, its mixed audio file is muxed and then deleted. Otherwise the
				// source file's audio is copied. If muxing fails or there is no audio, the
				// video-only temp file itself becomes the output.
				if(audioMixer!=null){
					String localPath= audioMixer.stopAndGetPath();
					outputPath =muxAudioTrack(tempOutputPath,  localPath);
					FileUtils.deleteFile(localPath);
				}else if(audioSourcePath!=null){
					outputPath= muxAudioTrackAac(tempOutputPath,audioSourcePath);
				}
				if(outputPath==null){
					outputPath=tempOutputPath;
				}else{
					FileUtils.deleteFile(tempOutputPath);
				}
				
				if(handleListener!=null){
					handleListener.onLSOCompleted(outputPath);
				}else if(handler!=null){
					Message msg= handler.obtainMessage(MSG_COMPLETED);
					handler.sendMessage(msg);
				}
			}

			// This final signal lets a stop() or cancel() that is waiting return.
			running =false;
			signal();

		} catch (Exception e) {
			
			// Each cleanup step has its own try, so one failure does not skip the rest. The signal
			// at the end also releases start() when failure happens before the first signal.
			try {
				for (Layer l : layers) {
					l.onRelease();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (audioMixer != null) {
					audioMixer.release();
					audioMixer = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				this.releaseResources(false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			prepared = false;
			
			if(handleListener!=null){
				handleListener.onLSOError(4);
			}else if(handler!=null){
				Message msg= handler.obtainMessage(MSG_ERROR);
				handler.sendMessage(msg);
			}
			running = false;
			signal();
			
			e.printStackTrace();
			LSOLog.e( "AERenderRunnable run is error:", e);

		}
	}

	/**
	 * Reads the rendered frame through the PBO reader. On failure it returns without advancing
	 * time or pushing a frame. It logs from the 4th failure on, and reports error 4 on the 11th
	 * failure and on every one after that.
	 */
	private void encodeFrame() {
		boolean readIt = frameReader.readInto(rgbaFrame);
		if (readIt == false) {
			if (readFailures > 2) {
				LSOLog.e("AERender read data error....");
			}
			readFailures++;
			if (handleListener != null && readFailures>10) {
				handleListener.onLSOError(4);
			} else if (handler != null && readFailures >10) {
				Message msg = handler.obtainMessage(MSG_ERROR);
				handler.sendMessage(msg);
			}
			return;
		}
		
		presentationTimeUs +=frameIntervalUs;

		YuvRotateUtil.AexJsonLoader.rgbaToNv12(rgbaFrame, width<<2, width, height, yPlane, uvPlane);

		ScaleUtil.safeArrayCopy(yPlane, 0, yuvFrame, 0, width * height);
		ScaleUtil.safeArrayCopy(uvPlane, 0, yuvFrame, width * height, width * height / 2);

		encoder.postPreviousFrame(); //前一帧的POST事件.
		
		if (handleListener != null) {
			handleListener.onLSOProgress(presentationTimeUs,
					(int) ((presentationTimeUs * 100) / durationUs));
		} else if (handler != null) {
			Message msg = handler.obtainMessage(MSG_PROGRESS);

			msg.arg1 = (int) (presentationTimeUs >> 32);
			msg.arg2 = (int) (presentationTimeUs);
			handler.sendMessage(msg);
		}

		encoder.pushFrame(yuvFrame, presentationTimeUs);
	}

	/**
	 * Stops and releases the encoder before the EGL surface. saveMicTime is true on the normal
	 * path and keeps the encoder's duration only when positive. The error path passes false and
	 * leaves the old value.
	 */
	private void releaseResources(boolean saveMicTime) {

		if (encoder != null) {
			if(saveMicTime){
				long time =encoder.getEncodedDurationUs();
				if(time>0){
					audioDurationUs=time;
				}
			}
			encoder.stop();
			encoder.release();
			encoder = null;
		}

		if (eglSurface != null) {
			eglSurface.release();
			eglSurface = null;
		}
	}

	@SuppressWarnings("static-access")
	//是否是cancel状态,如果是,在线程退出的时候,不在提醒主显示cancel完成.
	public static boolean markCancelled(AERenderRunnable fobj){
		boolean state=true;
		fobj.cancelled =true;
		return  state;
	}
	
	@SuppressWarnings("static-access")
	public static Object getLock(AERenderRunnable fobj){
		return  fobj.lock;
	}
	
	@SuppressWarnings("static-access")
	public static boolean isSignaled(AERenderRunnable fobj){
		return  fobj.signaled;
	}
	
	@SuppressWarnings("static-access")
	public static OnDrawPadCancelAsyncListener getCancelListener(AERenderRunnable fobj){
		return  fobj.cancelListener;
	}
	
	@SuppressWarnings("static-access")
	public static  boolean clearRunningFlag(AERenderRunnable fobj){
		boolean state=false;
		fobj.running=state;
		return  state;
	}
	
	@SuppressWarnings("static-access")
	public  static  void notifyProgress(AERenderRunnable fobj){
		 // The durationUs > 0 guard keeps the percentage from dividing by zero.
		 if( fobj.progressListener!=null && fobj.durationUs>0){
					fobj.progressListener.onProgress(fobj.presentationTimeUs,(int)((fobj.presentationTimeUs*100)/fobj.durationUs));
		 }
	}
	
	@SuppressWarnings("static-access")
	public  static  void notifyCompleted(AERenderRunnable fobj){
		 if(fobj.mCompletedListener!=null){
			 fobj.mCompletedListener.onCompleted(fobj.outputPath);
		 }
	}
	
	@SuppressWarnings("static-access")
	public  static  void notifyError(AERenderRunnable fobj){
		 if(fobj.mErrorListener!=null){
			 // The error listener always receives null.
			 fobj.mErrorListener.onError(null);
		 }
	}
	
	// Each caller resets the flag before it starts or stops the thread, so a quick signal is not lost.
	private void waitForSignal() {
		// The loop guards against spurious wakeups. Interrupts are swallowed, so the wait goes on
		// until signaled is true.
		synchronized (lock) {
			while (!signaled) {
				try {
					lock.wait();
				} catch (InterruptedException ex) {
				}
			}
		}
	}

	private void signal() {
		synchronized (lock) {
			signaled = true;
			lock.notify();
		}
	}
	
	
	public void setILSOHandleInterface(ILSOHandleInterface listener) {
		handleListener = listener;
	}

	/**
	 * 设置进度监听
	 * 
	 * @param listener
	 */
	public void setOnAERenderProgressListener(OnAERenderProgressListener listener) {
		progressListener = listener;
	}

	/**
	 * 设置完成监听
	 * 
	 * @param listener
	 */
	public void setOnAERenderCompletedListener(OnAERenderCompletedListener listener) {
		this.mCompletedListener = listener;
	}

	/**
	 * 设置错误监听
	 * 
	 * @param listener
	 */
	public void setOnAERenderErrorListener(OnAERenderErrorListener listener) {
		this.mErrorListener = listener;
	}

	/**
	 * Blocking. Setting cancelled makes run() delete the temp file and skip completion, and
	 * clearing running ends the loop; then the call waits for run()'s final signal.
	 */
	public void cancel() {
		if (running) {
			signaled = false;
			cancelled = true;
			running = false;
			waitForSignal();
		}
		// 运行完成后,设置不运行了.
		running = false;
	}

	/**
	 * 使用异步方式取消所有的任务 可以立即执行返回,内部等待不阻塞UI线程。
	 * 
	 * @param listener
	 */
	public void cancelWithAsync(OnDrawPadCancelAsyncListener listener) {
		// Only clears signaled and starts a CancelRunnable with this instance. It sets neither
		// cancelled nor running itself.
		this.cancelListener = listener;
		if (running) {
			signaled = false;
			new Thread(new CancelRunnable(this)).start();
		}
	}

	/**
	 * 释放资源.
	 */
	public void release() {
		this.stop();
	}

	/**
	 * 停止运行,释放资源,不能在使用.
	 */
	public void stop() {
		// Unlike cancel(), it leaves cancelled false, so run() still muxes audio and reports
		// completion for the frames rendered so far.
		if (running) {
			signaled = false;
			running = false;
			waitForSignal();
		}
		// 运行完成后,设置不运行了.
		running = false;
	}

	private  final int MSG_PROGRESS=2;
	private final int MSG_COMPLETED=3;
	private final int MSG_ERROR=4;

	public AERenderRunnable(Context context) {

		this.context =context;
		
		/**
		 * 获取当前线程的looper,不存在时返回null
		 */
		Looper myLooper = Looper.myLooper();
		// The handler binds to the calling thread's Looper if it has one, otherwise to the main
		// Looper. run() uses it only when no ILSOHandleInterface is set.
		if (myLooper != null) {
			handler = new MainHandler(this, this, myLooper);
		} else {
			/**
			 * 如果为null ,得到主线程的looper 。
			 */
			Looper mainLooper = Looper.getMainLooper();
			if (mainLooper != null) {
				handler = new MainHandler(this, this, mainLooper);
			} else {
				LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
				handler = null;
			}
		}
	}

	/**
	 * 设置编码的码率;
	 * 
	 * @param bitrate
	 *            输出的码率
	 */
	public void setEncodeBitrate(int bitrate) {
		this.encodeBitrate = bitrate;
	}

	/**
	 * Builds command-line arguments with the encoded video and mixed audio as inputs and
	 * stream-copies both. When the encoder's duration exceeds one second it adds -t in seconds:
	 * 8,000,000 µs gives "8.0". Exit code 0 returns the new temp path; any other code deletes it
	 * and returns null.
	 */
	private String muxAudioTrack(String videoPath, String audioPath) {
		String result = null;
		BoxVideoEditor videoEditor = new BoxVideoEditor();
		result = FileUtils.createTempPath();

		
		ArrayList<String> cmdList = new ArrayList<String>();
		cmdList.add("-i");
		cmdList.add(videoPath);
		cmdList.add("-i");
		cmdList.add(audioPath);
		
		if(audioDurationUs > 0 ){   //有录制时长时,限制输出时长.
			float seconds = audioDurationUs*1.f/1000000 ;
			if(seconds>1.0f){
				cmdList.add("-t");
				cmdList.add(String.valueOf(seconds));
			}
		}
		
		CommandBuilder.addArgs(cmdList, "-vcodec", "copy", "-acodec", "copy");
		cmdList.add("-y");
		cmdList.add(result);

		String[] command = new String[cmdList.size()];
		for (int i = 0; i < cmdList.size(); i++) {
			command[i] = cmdList.get(i);
		}

		int ret = videoEditor.executeVideoEditor(command);

		if (ret == 0) {
			return result;
		} else {
			LSOLog.e("AeRenderExecute add audio Error.");
			FileUtils.deleteFile(result);
			return null;
		}
	}

	/**
	 * Maps the audio of input 0 (the source file) and the video of input 1 (the encoded video),
	 * stream-copies both with the aac_adtstoasc bitstream filter, and adds no length limit. The
	 * return follows muxAudioTrack's rules.
	 */
	private static  String muxAudioTrackAac(String videoPath, String audioPath) {
		String result = null;
		BoxVideoEditor videoEditor = new BoxVideoEditor();
		result = FileUtils.createTempPath();

		ArrayList<String> cmdList = new ArrayList<String>();
		cmdList.add("-i");
		cmdList.add(audioPath);

		cmdList.add("-i");
		cmdList.add(videoPath);

		cmdList.add("-map");
		CommandBuilder.addArgs(cmdList, "0:a", "-map", "1:v", "-acodec");
		CommandBuilder.addArgs(cmdList, "copy", "-vcodec", "copy", "-absf");
		cmdList.add("aac_adtstoasc");
		cmdList.add("-y");
		cmdList.add(result);

		String[] command = new String[cmdList.size()];
		for (int i = 0; i < cmdList.size(); i++) {
			command[i] = cmdList.get(i);
		}

		int ret = videoEditor.executeVideoEditor(command);

		if (ret == 0) {
			return result;
		} else {
			LSOLog.e("AeRenderExecute add audio Error.");
			FileUtils.deleteFile(result);
			return null;
		}
	}

	
}
