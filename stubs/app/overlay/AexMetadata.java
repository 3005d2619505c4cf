// Stand-in for the video SDK's AEx template: an AE composition (read with Lottie) with its picture and text layers, the VLog picture slots and the animation that moves it.
package app.overlay;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;

import media.frame.ImageFrameInfo;
import progress.ProgressListener;
import vlog.VLogAsset;

import java.util.ArrayList;
import java.util.List;

public class AexMetadata {
    public LottieComposition composition;
    /** Moves the composition; its progress goes to progressListener. */
    public final LottieDrawable animator = new LottieDrawable();
    public ProgressListener progressListener;

    /** The layers' data as the loader reads them (one entry a layer, in order). */
    public List<?> layerDataList;
    /** The picture and text layers; TimelineView turns them into overlays. */
    public List<ImageFrameInfo> imageFrames;
    public List<ImageOverlay> imageOverlays;
    public List<TextOverlay> textOverlays;
    private List<VLogAsset> assetList;

    public void load(LottieComposition composition) {
        this.composition = composition;
        animator.setComposition(composition);
    }

    public int getWidth() {
        return composition == null ? 0 : composition.getBounds().width();
    }

    public int getHeight() {
        return composition == null ? 0 : composition.getBounds().height();
    }

    public float getFrameRate() {
        return composition == null ? 0f : composition.getFrameRate();
    }

    public long getDurationMs() {
        return composition == null ? 0L : (long) composition.getDuration();
    }

    /** The duration in milliseconds. */
    public long getDuration() {
        return getDurationMs();
    }

    public int getFrameCount() {
        return composition == null ? 0 : (int) composition.getDurationFrames();
    }

    public int getTotalFrames() {
        return getFrameCount();
    }

    /** Moves the composition to a frame. */
    public void setFrame(int frame) {
        animator.setFrame(frame);
    }

    /** Moves the composition to a progress between 0 and 1. */
    public void setFloatValue(float progress) {
        animator.setProgress(progress);
    }

    /** Moves the composition to a frame. */
    public void setIntValue(int frame) {
        setFrame(frame);
    }

    /** The picture slots of a VLog template, made once from the picture layers (times in seconds). */
    public List<VLogAsset> getAssetList() {
        if (assetList == null) {
            assetList = new ArrayList<>();
            if (imageFrames != null) {
                for (ImageFrameInfo frame : imageFrames) {
                    assetList.add(new VLogAsset(frame.imageId, frame.imageWidth, frame.imageHeight,
                            frame.startUs / 1000000f, frame.durationUs / 1000000f));
                }
            }
        }
        return assetList;
    }
}
