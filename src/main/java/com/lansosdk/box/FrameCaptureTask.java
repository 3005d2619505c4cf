/*
 * Turns one sampled video frame into two cached files and a FrameInfo. The constructor runs on the
 * render thread and snapshots the owner's pixel and matte buffers and time. run, on a pool thread,
 * builds an ARGB_8888 bitmap at the output size and saves it as JPEG. It writes the matte bytes to
 * their own file and appends a FrameInfo holding both paths to the owner's shared list.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

final class FrameCaptureTask implements Runnable {
	private VideoFrameExtractor owner;
	// Copied on the render thread, which refills the owner's buffers for the next frame.
	private final byte[] frameBytes;
	private final byte[] matteRgba;
	private final long timeUs;

	public FrameCaptureTask(VideoFrameExtractor owner) {
		this.owner = owner;
		this.frameBytes = VideoFrameExtractor.getFrameBytes(owner).clone();
		this.matteRgba = VideoFrameExtractor.getMatteRgba(owner).clone();
		this.timeUs = VideoFrameExtractor.getCurrentUs(owner);
	}

	@Override
	public void run() {
		Bitmap bitmap = Bitmap.createBitmap(VideoFrameExtractor.getOutputWidth(owner), VideoFrameExtractor.getOutputHeight(owner),
				Bitmap.Config.ARGB_8888);

		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frameBytes));
		String jpegPath = ScaleUtil.saveBitmapAsJpeg(bitmap, "");
		String rgbPath = ScaleUtil.writeYuvToFile(matteRgba);
		FrameInfo info = new FrameInfo(owner, timeUs, jpegPath, rgbPath);
		VideoFrameExtractor.getFrameInfos(owner).add(info);
	}
}
