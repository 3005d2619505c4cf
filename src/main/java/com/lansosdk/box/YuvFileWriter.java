/*
 * Writes raw byte arrays to a file through a buffered stream. The file is opened at construction,
 * either at the given path or at a temporary path created here. closeFile closes the stream and
 * returns that temporary path, or null when a path was given.
 */
package com.lansosdk.box;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把YUV数据写入文件.
 * 
 * @hide
 */
public final class YuvFileWriter {
	private FileOutputStream fileStream = null; 
	private BufferedOutputStream bufferedStream = null;
	private String filePath = null;

	public YuvFileWriter(String file) {
		openFile(file);
	}

	public YuvFileWriter() {
		filePath = FileUtils.createTempFilePath();
		openFile(filePath);
	}

	/**
	 * With a null path or an open failure the buffered stream stays null, so later writes only log
	 * an error.
	 */
	private boolean openFile(String file) {
		boolean result = false;
		if (file != null) {
			try {
				this.fileStream = new FileOutputStream(new File(file));
				this.bufferedStream = new BufferedOutputStream(this.fileStream);
				this.fileStream = null;
				result = true;
			} catch (IOException e) {
				LSOLog.e("video yuvEncoder cannot open write file: " + e.toString());
			}
		}
		return result;
	}

	/**
	 * Closing the buffered stream writes out its buffered bytes first; a close failure is logged,
	 * not thrown.
	 */
	public final String closeFile() {
		try {
			if(bufferedStream !=null){
				bufferedStream.close();
				bufferedStream = null;
			}
			if(fileStream!=null){
				fileStream.close();
				fileStream = null;
			}
		} catch (IOException e) {
			LSOLog.e("write file error. " + e);
		}
		return this.filePath;
	}

	/**
	 * Write failures are logged and not rethrown, so callers get no signal that bytes were lost.
	 */
	public final void writeBytes(byte[] array) {
		if (this.bufferedStream != null) {
			try {
				this.bufferedStream.write(array);
			} catch (IOException e) {
				LSOLog.e(""+e);
			}
		} else {
			LSOLog.e("video encoder write file error bos is null");
		}
	}

}
