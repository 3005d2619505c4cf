/*
 * Decodes a GIF on its own thread into per-frame temp files, then serves the bytes of the frame
 * matching a requested presentation time. startDecode launches run, which calls decodeFrames. Each
 * decoded frame is written to a new temp path and appended, with its timestamp, to frames under
 * framesLock, while lastPtsUs tracks the newest stored timestamp. readFrame calls findFramePath,
 * which polls until the decoder has produced a frame at or after the requested time or has
 * finished. stopDecode clears the decoding flag and waits on waitLock for the decode thread. Frame
 * files are removed by DeleteGifFramesRunnable or ClearGifFramesRunnable on the thread pool.
 */
package com.lansosdk.box;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 该类用于处理GIF中的。
 * 给定GIF文件，得到当前所对应的PTS的数据.
 *
 */
public final class GifFrameCache implements Runnable
{
	private int width;
	private int height;

	private String gifPath;

	private int[] frameBuffer;

	/**
	 * Set to null by clearFrames, which is why decodeFrames tests it before each add.
	 */
	private  List<CachedResource> frames = new ArrayList<CachedResource>();
	private  Object framesLock = new Object();	//加一个锁来做。
	/**
	 * decoding means a decode run was requested and not yet stopped. decodeFinished means the
	 * decode loop has ended, whether by reaching the end, by a stop, or by an exception.
	 */
	private  AtomicBoolean decoding = new AtomicBoolean(false);
	private  AtomicBoolean decodeFinished = new AtomicBoolean(false);

	/**
	 * Timestamp of the newest stored frame, or -1 before any. A frame is stored only when its
	 * timestamp is strictly greater than this value, so the list stays sorted by pts.
	 */
	private long lastPtsUs = -1L;
	private final Object waitLock = new Object();
	/**
	 * Guarded by waitLock, so waitForDecode can tell a real end of decoding from a spurious
	 * wakeup.
	 */
	private volatile boolean finished = false;

	/**
	 * Largest pts distance, in microseconds, at which a stored frame still counts as matching a
	 * request.
	 */
	private long tolerance;
	
	
	public GifFrameCache(String path, int width, int height, long tolerance){
		this.width = width;
		this.height = height;
		this.gifPath =path;
		this.tolerance = tolerance;
	}

	public static List getFrames(GifFrameCache cache) {
		return cache.frames;
	}

	/**
	 * The list is dropped rather than emptied, so the files it names must be deleted before this
	 * is called.
	 */
	public static List clearFrames(GifFrameCache cache) {
		cache.frames = null;
		return null;
	}

	public static Object getFramesLock(GifFrameCache cache) {
		return cache.framesLock;
	}
	
	
	private void decodeFrames() {
		
		
		long address= GifDecoder.decoderInit(this.gifPath);
		
		this.frameBuffer = new int[width * height];
		
		// Up to five frames are decoded regardless of the decoding flag, so a stop issued right
		// after startDecode still leaves some frames to read.
		for (int i = 0; i < 5; i++)
		{
			long ts = GifDecoder.decoderFrame(address,-1, frameBuffer);
			// Negative or non-increasing timestamps are skipped. For example, the sequence 0,
			// 40000, 40000 stores two frames.
			if ((ts >= 0L) && (ts > lastPtsUs)) {

				String filePath = FileUtils.newTempPath();				
				YuvRotateUtil.AexJsonLoader.writeToFile(filePath, this.frameBuffer);
				synchronized (framesLock)
				{
					if (frames != null)
						frames.add(new CachedResource(filePath, ts));
					lastPtsUs = ts;
				}
			}
			
			if (GifDecoder.decoderIsEnd(address))
			{
				break;
			}
		}
		
		// Continues until the decoder reports its end or stopDecode clears decoding. A negative
		// timestamp here also ends the loop.
		while ((!GifDecoder.decoderIsEnd(address)) && (decoding.get()))
		{
			long ts = GifDecoder.decoderFrame(address,-1,  frameBuffer);
			if ((ts >= 0L) && (ts > lastPtsUs)) 
			{
				String filePath = FileUtils.newTempPath();
				YuvRotateUtil.AexJsonLoader.writeToFile(filePath, this.frameBuffer);
				synchronized (framesLock)
				{
					if(frames !=null)
						frames.add(new CachedResource(filePath, ts));
					
					lastPtsUs = ts;
				}
			} else if (ts < 0L)
			{
				LSOLog.e("gif file decoder error decode finish.");
				break;
			}
		}
		
		// When the last stored frame sits at 0, for example a one-frame GIF, the value is raised
		// to 40000. findFramePath's check lastPtsUs > ptsUs then passes for requests below 40000.
		if(lastPtsUs==0){
			lastPtsUs =40000;
		}
		GifDecoder.decoderRelease(address);
		decodeFinished.set(true);

		//解码结束时若已收到停止指令,则清理图片.
		if (!decoding.get()) 
		{
			synchronized (framesLock)
			{
				if (frames != null) {
			         ThreadPool.getInstance().execute(new DeleteGifFramesRunnable(this));
				}
			}
		}
		
		LSOLog.d("before gif is finish . last pts us:"+lastPtsUs);
		
		// decoding is cleared and finished is set under waitLock last, which wakes a thread
		// blocked in waitForDecode.
		decoding.set(false);
		synchronized (waitLock)
		{
			finished = true;
			waitLock.notify();
		}
	}
	

	/**
	 * Used after decoding ends. It returns the first frame within tolerance of ptsUs, otherwise
	 * the last frame when ptsUs is past lastPtsUs, otherwise null. For example, with frames at 0
	 * and 100000 and a tolerance of 20000: a request at 90000 gives the frame at 100000, a request
	 * at 150000 gives the last frame, and a request at 50000 gives null.
	 */
	private String findLastFramePath(long ptsUs)
	{
		for (int i = 0; i < frames.size(); i++)
		{
			CachedResource fi = frames.get(i);
			if (ScaleUtil.absLong(fi.ptsUs - ptsUs) <= tolerance) {
				return fi.path;
			}
		}

		if (ptsUs > lastPtsUs) {
			return frames.get(frames.size() - 1).path;
		}
		
		return null;
	}

	/**
	 * Picks the first frame whose pts is later than ptsUs or within tolerance of it, so a request
	 * that falls between two frames gets the later one. The quick path runs only when a stored
	 * frame is already past ptsUs. Otherwise, while decoding runs, it polls every 10 ms until
	 * lastPtsUs reaches ptsUs, and once decoding has ended it falls back to findLastFramePath.
	 */
	private String findFramePath(long ptsUs)
	{
		synchronized (framesLock) {
			if ((frames != null) && (lastPtsUs > ptsUs)) {
				for (int i = 0; i < frames.size(); i++) {

					final CachedResource fi = frames.get(i);
					if ((fi.ptsUs > ptsUs) || (ScaleUtil.absLong(fi.ptsUs - ptsUs) < tolerance)) {
						return fi.path;
					}
				}
			}
		}

		if (!decodeFinished.get())
		{
			while ((!decodeFinished.get()) && (decoding.get()))
			{
				if (lastPtsUs >= ptsUs) { //如果大于,那么开始寻找对应该PTS的那一帧即可.
					for (int i = 0; i < this.frames.size(); i++)
					{
						CachedResource fi = this.frames.get(i);
						if (fi != null) {
							if ((fi.ptsUs > ptsUs) || (ScaleUtil.absLong(fi.ptsUs - ptsUs) <= this.tolerance))
								return fi.path;
						}
					}

				} else {//如果不大于,就要继续解码.
					ScaleUtil.sleepMs(10);
				}
			}

			if (decodeFinished.get()) 
			{
				return findLastFramePath(ptsUs);
			}
			// Reached when decoding stopped before reaching ptsUs. The caller then receives null.
			LSOLog.e("get frame error . error code G12845 lastPtsUs:" + lastPtsUs + " + " + ptsUs + this.decodeFinished.get());
			return null;
		} 
		else
		{
			return  findLastFramePath(ptsUs);
		}
	}
	
	
	
	private void scheduleClear() 
	{
		if (frames != null) {
	         ThreadPool.getInstance().execute(new ClearGifFramesRunnable(this));
		}
	}

	/**
	 * Blocks until the decode thread sets finished. An InterruptedException is swallowed and the
	 * wait resumes.
	 */
	private boolean waitForDecode()
	{
		if (!decodeFinished.get())
		{
			synchronized (waitLock)
			{
				while (!finished)
				{
					try 
					{
						waitLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
		return finished;
	}

	public long getLastPtsUs()
	{
		return this.lastPtsUs;
	}
	
	/**
	 * Once decoding has finished, a pts beyond the last decoded frame is clamped to it. While
	 * decoding is unfinished, a miss is retried every 13 ms.
	 */
	public boolean readFrame(byte[] data, long ptsUs)
	{
		String filePath;
		
		// For example, with lastPtsUs at 100000, a request for 250000 becomes 100000, and the last
		// frame is then found by a tolerance match.
		if(decodeFinished.get() && ptsUs>lastPtsUs){
			ptsUs = lastPtsUs;
		}
		
		do
		{
			filePath = findFramePath(ptsUs);
			if (filePath == null)
			{
				boolean resourceFinished;
				// A miss counts as final only when decoding is done, the list exists, and ptsUs is
				// not below lastPtsUs.
				if ((!decodeFinished.get()) || (frames == null) || (ptsUs < lastPtsUs)) {
					resourceFinished = false;
				}else{
					resourceFinished = true;
				}
				if (resourceFinished)
				{
					break;
				}
				else
				{
					ScaleUtil.sleepMs(13);
				}
			} else {
				break;
			}
		} while (true);


		if (filePath != null) {
			try {
				// Fills data from the start of the frame file. Any exception is printed, and the
				// method then returns false.
				InputStream is = new BufferedInputStream(new FileInputStream(filePath));
				is.read(data);
				FileUtils.closeQuietly(is);
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return false;
	}

	public boolean isDecodeFinished()
	{
		return  this.decodeFinished.get();
	}

	/**
	 * 开始解码
	 */
	public void startDecode()
	{
		// Does nothing if a decode is already running. Otherwise both completion flags are reset
		// before the thread starts, so waiters do not see the previous run's end.
		if (!this.decoding.get()) {
			this.decoding.set(true);
			this.decodeFinished.set(false);
			this.finished = false;

			new Thread(this).start();
		}
	}

	/**
	 * 停止解码
	 */
	public void stopDecode()
	{
		// While decoding runs, this blocks until the decode thread exits, and that thread
		// schedules the file cleanup. If no decode is running, the cleanup is scheduled here
		// instead.
		if (this.decoding.get()) {
			this.decoding.set(false);
			waitForDecode();
		} else {
			scheduleClear();
		}
	}

	/**
	 * Garbage collection also queues deletion of any remaining frame files.
	 */
	public void finalize() throws Throwable {
		super.finalize();
		
		scheduleClear();
	}

	public  void run()
	{
		
		try {
			decodeFrames();
		} catch (Exception ex) {
			ex.printStackTrace();
			decodeFinished.set(true);
			decoding.set(false);
			synchronized (waitLock)
			{
				finished = true;
				waitLock.notify();
			}
		}
	}

}
