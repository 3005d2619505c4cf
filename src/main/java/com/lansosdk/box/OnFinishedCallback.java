/*
 * Callback fired once when frame extraction completes normally.
 */
package com.lansosdk.box;

public interface OnFinishedCallback {// 抽帧是否完成的回调.
	void onFinished();
}
