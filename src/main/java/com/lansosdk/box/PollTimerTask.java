/*
 * Timer task that stops the extractor's poll timer once the decoder reports a non-negative next
 * event time.
 */
package com.lansosdk.box;

import java.util.TimerTask;

final class PollTimerTask extends TimerTask {
	private VideoFrameExtractor owner;

	public PollTimerTask(VideoFrameExtractor owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (VideoFrameExtractor.getDecoder(owner).getNextEventUs() >= 0) {
			VideoFrameExtractor.cancelPollTimer(owner);
		}
	}
}
