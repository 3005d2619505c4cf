/*
 * Deletes the matte file and frame file recorded in each FrameInfo of an extractor, for use on the
 * thread pool. It loops over an array snapshot, so capture tasks that are still appending cannot
 * disturb the iteration.
 */
package com.lansosdk.box;

import java.util.List;

final class CacheCleanupTask implements Runnable {
	private VideoFrameExtractor owner;

	public CacheCleanupTask(VideoFrameExtractor owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		List<FrameInfo> infos = VideoFrameExtractor.getFrameInfos(owner);
		for (FrameInfo each : infos.toArray(new FrameInfo[0])) {
			FileUtils.deleteFile(each.matteFilePath);
			FileUtils.deleteFile(each.framePath);
		}
	}
}
