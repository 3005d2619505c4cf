/*
 * Callback receiving the extraction position relative to the start time.
 */
package com.lansosdk.box;

public interface OnProgressCallback {//抽帧进度的回调。
	void onProgress(long currentPts);
}
