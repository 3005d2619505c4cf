/*
 * Wraps a FrameDecodeThread for a video path and an optional second path. open probes the first
 * path with BoxMediaInfo, sizes the decoder from its width and height, and blocks until the
 * decoder starts. readFrame, getTimestamp and isFinished then forward to the decoder, and close
 * stops it. Before open or after close they return false or 0.
 */
package com.lansosdk.box;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * 这个类提供的方法供使用:

    1. 成功new VideoFrameSource(视频文件)后,参考源码进行输出;
    2. 可选的配合使用BoxMediaInfo进行获得相关信息,比如时长大小等.
    3. 原理是: 该类在open的时候,开启线程解码,将视频和相关时间戳保存到ringbuffer中.
       在读取信息时,从从ringbuffer中返回,减少解码等待时间.
 *
 */
public final class VideoFrameSource {
	private String path;
	private String secondaryPath;
	private FrameDecodeThread reader;
	private BoxMediaInfo mediaInfo;

	
	public VideoFrameSource(String path, String secondaryPath) {
		this.path = path;
		this.secondaryPath = secondaryPath;
	}

	public final boolean open() {
		if(this.path != null) {
			this.mediaInfo = new BoxMediaInfo(this.path);
			if(!this.mediaInfo.prepare()) {
				return false;
			}

			this.reader = new FrameDecodeThread(this.path,this.secondaryPath, this.mediaInfo.vWidth, this.mediaInfo.vHeight);
			return this.reader.start2();
		} else {
			return false;
		}
	}

	public final boolean readFrame(IntBuffer data) {
		if(data == null) {
			return false;
		} else {
			((Buffer) data).position(0);
			// The frame is copied into the buffer's backing array from index 0, so the buffer must
			// be array-backed. Rewinding first lets a reader start at the first pixel.
			return this.reader != null?this.reader.readFrame(data):false;
		}
	}

	public final long getTimestamp() {
		return this.reader != null?this.reader.getTimestamp():0L;
	}

	public final boolean isFinished() {
		return this.reader != null?this.reader.finished:false;
	}

	public final void close() {
		if(this.reader != null) {
			this.reader.stop();
			this.reader = null;
		}

		this.mediaInfo = null;
	}

	@Override
	public final void finalize() throws Throwable {
		super.finalize();
		// close clears reader, so running it again here after an explicit close does nothing.
		this.close();
	}
}
