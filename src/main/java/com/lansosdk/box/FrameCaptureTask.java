package com.lansosdk.box;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Saves the output frame as JPEG and the matte to a file, then records both paths with the
 * segment-relative time.
 */
final class FrameCaptureTask implements Runnable {
	private VideoFrameExtractor owner;

	public FrameCaptureTask(VideoFrameExtractor owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Must match the output size used to fill frameBytes.
		Bitmap bitmap = Bitmap.createBitmap(VideoFrameExtractor.getOutputWidth(owner), VideoFrameExtractor.getOutputHeight(owner),
				Bitmap.Config.ARGB_8888);

		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(VideoFrameExtractor.getFrameBytes(owner)));
		String jpegPath = ScaleUtil.saveBitmapAsJpeg(bitmap, "");
		String rgbPath = ScaleUtil.writeYuvToFile(VideoFrameExtractor.getMatteRgba(owner));
		FrameInfo info = new FrameInfo(owner, VideoFrameExtractor.getCurrentUs(owner), jpegPath, rgbPath);
		VideoFrameExtractor.getFrameInfos(owner).add(info);
	}
}
