/*
 * Immutable record of an image's id, its size and the frame span and start time it covers; the
 * duration is derived from the frame rate.
 */
package ae.calvolor;

/**
 *一个包含图片和时间的类.
 */
public class TimedImage {
    public final String imageId;
    public final float startFrame;
    public final float endFrame;
    public final long startTimeUs;
    public final float frameRate;
    public final int width;
    public final int height;
    /**
     * Set from the same arguments as width and height; checkImageSizes multiplies these for its
     * size limit.
     */
    public final int sourceWidth;
    public final int sourceHeight;

    public TimedImage(long durationUs, String sourceId, int width, int height, String imageId, float startFrame, float endFrame,long startTimeUs,float frameRate) {
        this.frameRate = frameRate;
        this.width = width;
        this.sourceWidth = width;
        this.sourceHeight = height;
        this.height = height;
        this.imageId = imageId;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startTimeUs = startTimeUs;
    }

    public long getDurationUs() {
        // Computes (endFrame − startFrame) × 1,000,000 / frameRate and truncates it; e.g. frames 0
        // to 45 at 15 fps give 3,000,000 µs.
        return (long) ((endFrame - startFrame) * 1E3F * (float) 1E3 / frameRate);
    }

    @Override
    public String toString() {
        return "image_id:"+imageId+" width:"+width+" height:"+height+" startFrame:"+startFrame+" startTimeUs:"+startTimeUs;
    }

}
