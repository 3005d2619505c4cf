/*
 * Reads frames of a video from a chosen start time, using an HwFrameDecoder while it is ready and
 * otherwise a native handle from LayerShader.fox1. setSeekRange records the start and an optional
 * end. seekBefore decodes forward until a frame at or past the start, the end of the file, or a
 * frame within 15000 of the end, and readNextFrame then continues frame by frame. Returned times
 * are the frame time minus seekTarget plus baseOffset, and baseOffset grows on each loop restart,
 * so looped times keep increasing. The static useSoftwareDecoder flag, once set, applies to every
 * instance.
 */
package com.lansosdk.box;

/**
 * 保持解码器,用于随机seek,快速读取指定的帧.
 */
public final class FrameSeekReader
{
	private long nativeHandle = 0;
	
	/**
	 * 是否使用软件解码.
	 */
	public static boolean useSoftwareDecoder =false;
	
	/**
	 * seekPending makes the next seekBefore pass seekTarget to its first read, and seekLimit of -1
	 * disables the end check.
	 */
	private boolean seekPending=false;
	private long seekTarget =0;
	private long seekLimit =-1;
	
	
	/**
	 * 从头读取时累加的时间偏移.
	 */
	private long baseOffset;
	private HwFrameDecoder decoder=null;
	private int width;
	private int height;
	private boolean hwEnabled=false;
	private boolean loopEnabled;
	private String path;
	private boolean ended;
	

	public FrameSeekReader(String path, int width, int height, boolean hwEnable)
	{
		this.baseOffset =0;
		this.path=path;
		this.loopEnabled=false;
		this.ended=false;
		this.hwEnabled=hwEnable;
		
		this.decoder=new HwFrameDecoder(path);
		this.width=width;
		this.height=height;
	}

	/**
	 根据要寻找的帧和当前的帧位置,预估出要读取的循环次数.
	*/
	private static int computeLoopCount(long cur, long target)
	{
		// Allows two reads per 20000 of gap, with a floor of 20. Example: cur 0 and target 1000000
		// give 50 << 1 = 100 reads, while a gap under 200000 or a negative gap gives 20.
		long gap= (target - cur);
		int count=(int)(gap / (20 * 1000 )) <<1;
		if(count < 20){
			count=20;
		}
		return count;
	}
	
	
	
	/**
	 * 该方法提供快速读取最近的帧,比如:要读取在2000ms处的帧,如果存在,则直接返回.否则读取2000ms之前的最近的帧,并返回对应的的时间.
	 * @param data
	 * @return
	 */
	public final long seekBefore(byte[] data)
	{
		// flagFallback is set when the hardware pass found no usable frame, and it sends the call
		// past the timed attempt straight to the native decoder.
		boolean flagFallback = false;
		/** 使用硬件解码快速读取.*/
		if (this.hwEnabled && (!useSoftwareDecoder))
		{
			long res = -1;
			if (hasDecoder())
			{
				long time=0;
				// Only the first read after setSeekRange is given seekTarget. Clearing the flag
				// makes later calls pass 0 instead.
				if ( this.seekPending )
				{
					time = this.decoder.readFrame(this.seekTarget, data);
					this.seekPending = false;
				}
				else
				{
					time = this.decoder.readFrame(0, data);
				}
				
				/** 预估出循环次数.*/
				int loopCount = computeLoopCount(time,this.seekTarget);
				for(int i=0; i <= loopCount; i++)
				{
					time = this.decoder.readFrame(-1,data);
					
					// 读到比要找的seekTarget还要大(或相等),结束;
					if(time >= this.seekTarget)
						break; 
					else{
						/** 到达了文件结束,退出.*/
						if (this.decoder.isEnd())
							break;
							
						/** 如果设置结束seek时间,后读取到了结束,退出*/
						if(this.seekLimit >0 && ScaleUtil.absLong(this.seekLimit-time) < 15000)
							break;
					}
				}
				
				/** 计算偏差.*/
				long dis = time - this.seekTarget;
				// Example: baseOffset 0, seekTarget 2000000 and a frame at 2033000 give 33000. A
				// stop before the target with baseOffset 0 gives a negative value, which triggers
				// the fallback.
				res = this.baseOffset + dis;
				LSOLog.d("use fast before....."+time);
			}
			
			/** 找到后,返回找到的帧时间,否则,使用软件解码.*/
			if (res >= 0)
				return res;
			else
				flagFallback = true;
		}

		
		
		
		/** 如果不是快速硬解,且画面大于1280x720时,
		 * 尝试在500毫秒内使用硬解读取.*/
		if (!useSoftwareDecoder && !flagFallback  && (this.width * this.height) > (1280 * 720) && hasDecoder())
		{
			// This timed pass is reached only for frames larger than 1280x720 when the fast pass
			// was skipped, and it reads for at most 500 ms of wall time.
			long time=0;
			if ( this.seekPending )
			{
				this.decoder.readFrame(this.seekTarget, data);
				this.seekPending = false;
			}
			else
			{
				this.decoder.readFrame(0, data);
			}
			
			long res = -1;
			long start = ScaleUtil.currentTimeMillis();
			
			while( ScaleUtil.currentTimeMillis() - start <500 )
			{
				time = this.decoder.readFrame(-1,data);
								
				// 读到比要找的seekTarget还要大(或相等),结束;
				if(time >= this.seekTarget)
					break; 
				else{
					/** 到达了文件结束,退出.*/
					if (this.decoder.isEnd())
						break;
						
					/** 如果设置结束seek时间,后读取到了结束,退出*/
					if(this.seekLimit >0 && ScaleUtil.absLong(this.seekLimit-time) < 15000)
						break;
				}
			}
			long dis = time - this.seekTarget;
			/** 注意,如果没有读到要找的时间,说明硬解存在问题.此时强制使用软件解码,并直接递归调用*/
			if (dis < 0){
				// With the static flag set, both hardware branches are skipped, so the recursive
				// call goes straight to the native decoder.
				FrameSeekReader.useSoftwareDecoder = true;
				res = seekBefore(data);
				LSOLog.d("use ExtHWBefore  MediaCodec..ERROR force use soft ware decoder.");
				return res;
				
			}else{
				res = this.baseOffset + dis;
				LSOLog.d("use ExtHWBefore  MediaCodec....."+time);
				return res;
			}
		}
		
		/**
		 * 如果是软解码.不再使用MediaCodec解码器,并使用底层jni的本地解码.
		 */
		if (this.decoder != null){
			// The native path drops the hardware decoder for good and opens a fresh native handle
			// on every call, freeing the previous one first.
			this.decoder.release();
		}
		this.decoder=null;
		/** use common jni decoder*/
		
		if (this.nativeHandle!=0){
			LayerShader.fox3(this.nativeHandle);
			this.nativeHandle =0;
		}
		
		this.nativeHandle=LayerShader.fox1(this.path);
		
		long time;
		if ( this.seekPending )
		{
			time = YuvRotateUtil.AexJsonLoader.readFrame(this.nativeHandle, this.seekTarget, data);
			this.seekPending = false;
		}
		else
		{
			time = YuvRotateUtil.AexJsonLoader.readFrame(this.nativeHandle, 0, data);
		}
		
		int loopCount = computeLoopCount(time, this.seekTarget);
		for(int i=0; i <= loopCount; i++)
		{
			time = YuvRotateUtil.AexJsonLoader.readFrame(this.nativeHandle, -1, data);
			
			// 读到比要找的seekTarget还要大(或相等),结束;
			if(time >= this.seekTarget)
				break; 
			else{
				/** 到达了文件结束,退出.*/
				if (LayerShader.fox4(this.nativeHandle))
					break;
					
				/** 如果设置结束seek时间,后读取到了结束,退出*/
				if(this.seekLimit >0 && ScaleUtil.absLong(this.seekLimit-time) < 15000)
					break;
			}
		}
		
		/** 计算偏差.*/
		long dis = time - this.seekTarget;

		LSOLog.d("use common before....."+time);
		return this.baseOffset + dis;
	}

	/**
	 * 设置读取的开始时间和结束时间.
	 * @param start
	 * @param end
	 */
	public final void setSeekRange(long start,long end)
	{
		/*
		 * 含有开始时间的设起来.
		 */
		this.seekPending = true; 
		this.seekTarget = start;
		// Long.MAX_VALUE is stored as -1, which the seekLimit > 0 checks ignore.
		if(end == Long.MAX_VALUE){
			this.seekLimit =-1;
		}else{
			this.seekLimit=end; 
		}
	}
	
	public final void setLoopEnabled(boolean mLoop){
		this.loopEnabled=mLoop;
	}
	
	public final boolean isEnded(){
		return this.ended;
	}
	
	private boolean hasDecoder(){
		return (this.decoder !=null && this.decoder.isReady());
	}
	
	
	/**
	 * return :  <0 read error or end file.
	 */
	public final long readNextFrame(byte[] data)
	{
		long time;
		
		/** 使用ExtHw解码器读取.*/
		if ( hasDecoder() )
		{
			time = this.decoder .readFrame(-1, data);
			//到文件结束,不再从头读取.
			if ( this.decoder.isEnd() || (this.seekLimit >0 && ScaleUtil.absLong(this.seekLimit-time) < 15000))
			{
				if(!this.loopEnabled){
					this.ended=true;
					return -1;
				}
			}else{
				return (time - this.seekTarget) + baseOffset;
			}
		}
		else  /** 使用jni解码器读取*/
		{
			/**解码器还没有初始化,返回0时间*/
			if (this.nativeHandle==0)
			{
				// No native handle exists until seekBefore has taken the native path, so 0 is
				// returned.
				LSOLog.e("slice next before is error.  20511");
				return 0;
			}
			time = YuvRotateUtil.AexJsonLoader.readFrame(this.nativeHandle,  -1, data);
			if ( LayerShader.fox4(this.nativeHandle)  || (this.seekLimit >0 && ScaleUtil.absLong(this.seekLimit-time)< 15000) )
			{
				if(!this.loopEnabled){
					this.ended=true;
					return -1;
				}
			}else{
				return (time - this.seekTarget) + baseOffset;
			}
		}
		
		/** 从头读取. */
		this.baseOffset = this.baseOffset + (time - this.seekTarget);
		return seekBefore(data);
	}
	
	/**
	 * 用于释放掉相关资源.
	 */
	public final void release(){
		if (this.decoder != null){
			this.decoder.release();
			this.decoder=null;
		}
		
		if (this.nativeHandle!=0){
			LayerShader.fox3(this.nativeHandle);
			this.nativeHandle =0;
		}
	}
}
