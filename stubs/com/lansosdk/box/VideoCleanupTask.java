// Stand-in for the video SDK's input-option cleanup task (not in the tree): deletes the video-only copy that
// an LSOVideoOption made of its source.
package com.lansosdk.box;

final class VideoCleanupTask implements Runnable {
    private final LSOVideoOption option;

    VideoCleanupTask(LSOVideoOption option) {
        this.option = option;
    }

    @Override
    public void run() {
        FileUtils.deleteFile(option.videoPixelNULLPath);
    }
}
