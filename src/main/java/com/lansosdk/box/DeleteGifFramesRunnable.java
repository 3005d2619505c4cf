/*
 * Deletes the temp file of each cached GIF frame and then sets the cache's frame list to null.
 * GifFrameCache queues this task when decoding ends after a stop request.
 */
package com.lansosdk.box;

final class DeleteGifFramesRunnable implements Runnable 
{
	
    private GifFrameCache cache;

	public DeleteGifFramesRunnable(GifFrameCache cache)
    {
        this.cache = cache;
    }

    public void run()
    {
        for (int j = 0; j < GifFrameCache.getFrames(cache).size(); j++)
        {
            CachedResource resource = (CachedResource)GifFrameCache.getFrames(cache).get(j);
            FileUtils.deleteFile(resource.path);
        }
        GifFrameCache.clearFrames(cache);
    }
}
