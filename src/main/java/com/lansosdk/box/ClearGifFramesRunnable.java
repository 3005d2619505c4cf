/*
 * Background task that deletes the temp file of every cached GIF frame in a GifFrameCache and then
 * drops its frame list. The deletion runs under the cache's frame lock, so the decoder cannot
 * append frames midway, and a list that is already null is skipped.
 */
package com.lansosdk.box;

final class ClearGifFramesRunnable implements Runnable {
    private GifFrameCache cache;

    public ClearGifFramesRunnable(GifFrameCache cache) {
        this.cache = cache;
    }

    public void run() {
        synchronized (GifFrameCache.getFramesLock(cache)) {
            if (GifFrameCache.getFrames(cache) != null) {
                for (int j = 0; j < GifFrameCache.getFrames(cache).size(); j++) {
                    CachedResource resource = (CachedResource) GifFrameCache.getFrames(cache).get(j);
                    FileUtils.deleteFile(resource.path);
                }
                GifFrameCache.clearFrames(cache);
            }
        }
        GifFrameCache.clearFrames(cache);
    }
}
