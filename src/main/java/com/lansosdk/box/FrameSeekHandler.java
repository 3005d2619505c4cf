/*
 * Serves seekTo requests on the extractor's decoder thread after extraction has finished. It maps
 * the requested time to one of the saved FrameInfo entries by proportion. It then decodes that
 * entry's JPEG into the owner's latest bitmap and reads its matte file into the latest RGBA
 * buffer. It always signals the FrameSignal, so getLatestBitmap and getLatestRgba stop blocking.
 */
package com.lansosdk.box;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class FrameSeekHandler extends Handler {
	private long seekTimeUs;
	private VideoFrameExtractor owner;

	public FrameSeekHandler(VideoFrameExtractor owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	/**
	 * Resetting the signal before posting makes later await calls wait for this request rather
	 * than return on an earlier signal; only the last stored seekTimeUs is used by handleMessage.
	 */
	public void requestFrame(long seekTimeUs) {
		this.seekTimeUs = seekTimeUs;
		VideoFrameExtractor.getGlHelper(owner).reset();
		sendEmptyMessage(0);
	}

	@Override
	public void handleMessage(Message msg) {
		FrameInfo info = null;

		long timeUs = this.seekTimeUs;
		if (VideoFrameExtractor.getFrameInfos(owner).size() == 0) {
			info = null;
		} else {
			// Worked example: 10 saved frames, timeUs at half of durationUs, give percent 0.5 and
			// index (int)(10*0.5-1)=4; timeUs 0 gives -1, clamped to 0; times past the end clamp
			// percent to 1 and give the last index, 9.
			float percent = (float) timeUs / owner.durationUs;
			if (percent > 1) {
				percent = 1;
			}
			int index = (int) (VideoFrameExtractor.getFrameInfos(owner).size() * percent - 1);
			if (index < 0) {
				index = 0;
			}
			info = VideoFrameExtractor.getFrameInfos(owner).get(index);
		}

		if (info != null && FileUtils.fileExists(info.framePath)
				&& FileUtils.fileExists(info.matteFilePath)) {
			VideoFrameExtractor.setLatestBitmap(owner, BitmapFactory.decodeFile(info.framePath));

			// The matte buffer is allocated once at mattingWidth*mattingHeight bytes and refilled
			// in place on later seeks.
			if (VideoFrameExtractor.peekLatestRgba(owner) == null) {
				VideoFrameExtractor.setLatestRgba(owner,
						new byte[VideoFrameExtractor.getMattingWidth(owner) * VideoFrameExtractor.getMattingHeight(owner)]);
			}
			ScaleUtil.readFrameData(info.matteFilePath, VideoFrameExtractor.peekLatestRgba(owner), 0);
		} else {
			LSOLog.e("get one frame error. info is " + info);
		}

		// Signalled on both success and failure, so callers never block on a failed lookup.
		VideoFrameExtractor.getGlHelper(owner).signal();
	}
}
