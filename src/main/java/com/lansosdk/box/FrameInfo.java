/*
 * Record of one captured frame: its time, the saved frame image path and the matte file path, plus
 * the extractor that produced it.
 */
package com.lansosdk.box;

final class FrameInfo {

	public String framePath; // 原始被抠像的文件数据,或者视频帧的数据.
	public String matteFilePath; // 抠像后mask文件数据.
	private  VideoFrameExtractor owner;
	private long timeUs; //当前帧的时间.

	public FrameInfo(VideoFrameExtractor owner, long timeUs, String srcFilePath, String matteFilePath) {
		this.owner = owner;
		this.timeUs= timeUs;
		this.framePath = srcFilePath;
		this.matteFilePath = matteFilePath;
	}
}
