// Stand-in for the video SDK's AEx template: an AE composition (read with Lottie) with its picture and text layers, the VLog picture slots and the animation that moves it.
package app.overlay;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;

import ae.calvolor.AnimatorUpdateHandler;
import layer.AeLayer;
import layer.ImageLayer;
import layer.LayerType;
import layer.TextLayer;
import media.frame.ImageFrameInfo;
import parser.AexJsonParser;
import progress.ProgressListener;
import vlog.VLogAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

public class AexMetadata {
    public LottieComposition composition;
    /** Moves the composition; its progress goes to progressListener. */
    public final LottieDrawable animator = new LottieDrawable();
    public ProgressListener progressListener;

    /** The template's layers, in the JSON's order (the first on top). */
    public List<AeLayer> aeLayers = new ArrayList<>();
    /** The template's pre-composition layer (the group of its layers), if it has one. */
    public AeLayer layerGroup;
    /** The layers' data as the loader reads them (one entry a layer, in order). */
    public List<?> layerDataList;
    /** The picture and text layers with their key frames; TimelineView turns them into overlays. */
    public ArrayList<ImageFrameInfo> imageFrames;
    /** Each picture or text layer's frame info. */
    private final Map<AeLayer, ImageFrameInfo> sources = new HashMap<>();
    public List<ImageOverlay> imageOverlays;
    public List<TextOverlay> textOverlays;
    private List<VLogAsset> assetList;

    public AexMetadata() {
        animator.addAnimatorUpdateListener(new AnimatorUpdateHandler(this));
    }

    /** Takes the composition that AexJsonParser read, with its layers, and the picture and text layers' key frames. */
    public void load(LottieComposition composition) {
        this.composition = composition;
        animator.setComposition(composition);
        aeLayers = new ArrayList<>(AexJsonParser.layersOf(composition));
        layerGroup = null;
        for (AeLayer layer : aeLayers) {
            if (layer.type == LayerType.PreComp) {
                layerGroup = layer;
                break;
            }
        }
        imageFrames = new ArrayList<>();
        sources.clear();
        for (AeLayer layer : aeLayers) {
            ImageFrameInfo info = frameInfoOf(layer);
            if (info != null) {
                imageFrames.add(info);
                sources.put(layer, info);
            }
        }
        assetList = null;
    }

    /** A picture or text layer's timing and its key frame at each of its frames; null for other layers. */
    private ImageFrameInfo frameInfoOf(AeLayer layer) {
        ImageFrameInfo info;
        if (layer.type == LayerType.Image || layer.type == LayerType.Video) {
            ImageLayer image = (ImageLayer) layer;
            info = new ImageFrameInfo();
            info.imageId = image.refId;
            info.imageName = image.fileName != null ? image.fileName : image.asset != null ? image.asset.fileName : null;
            info.imageWidth = image.width;
            info.imageHeight = image.height;
        } else if (layer.type == LayerType.Text) {
            layer.setFrame(layer.startFrame);
            media.frame.TextStyle style = ((TextLayer) layer).textAnimation.getValue();
            if (style == null) {
                return null;
            }
            info = new ImageFrameInfo(style);
            info.imageName = layer.name;
        } else {
            return null;
        }
        long compUs = getDurationMs() * 1000L;
        info.compHeight = getHeight();
        info.inFrame = (int) layer.startFrame;
        info.outFrame = (int) layer.endFrame;
        info.totalFrames = Math.max(0, info.outFrame - info.inFrame);
        info.startUs = layer.startTimeUs;
        info.durationUs = (long) ((layer.endFrame - layer.startFrame) * 1000000f / layer.frameRate);
        if (info.startUs + info.durationUs > compUs) {
            info.durationUs = Math.max(0L, compUs - info.startUs);
        }
        info.offsetUs = info.durationUs;
        // One key frame a frame of the composition, up to the layer's end; findKeyFrameAt looks them up by frame.
        for (int frame = 0; frame <= info.outFrame; frame++) {
            layer.setFrame(frame);
            info.keyFrames.add(layer.createMarker());
        }
        return info;
    }

    public List<AeLayer> getLayers() {
        return aeLayers;
    }

    /** The picture and text layers (those with frame info), in order. */
    public List<AeLayer> getSourceLayers() {
        List<AeLayer> layers = new ArrayList<>();
        for (AeLayer layer : aeLayers) {
            if (sources.containsKey(layer)) {
                layers.add(layer);
            }
        }
        return layers;
    }

    /** The picture layers (those with frame info), in order. */
    public List<AeLayer> getImageLayers() {
        List<AeLayer> layers = new ArrayList<>();
        for (AeLayer layer : getSourceLayers()) {
            if (layer.type == LayerType.Image || layer.type == LayerType.Video) {
                layers.add(layer);
            }
        }
        return layers;
    }

    /** A picture or text layer's frame info; null for other layers. */
    public ImageFrameInfo sourceOf(AeLayer layer) {
        return sources.get(layer);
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
        // Lottie keeps the last frame 0.01 short of "op": rounded to whole milliseconds and frames.
        return composition == null ? 0L : Math.round(composition.getDurationFrames() / composition.getFrameRate() * 1000f);
    }

    /** The duration in milliseconds. */
    public long getDuration() {
        return getDurationMs();
    }

    public int getFrameCount() {
        return composition == null ? 0 : Math.round(composition.getDurationFrames());
    }

    public int getTotalFrames() {
        return getFrameCount();
    }

    /** Moves the composition and its layers to a frame. */
    public void setFrame(int frame) {
        animator.setFrame(frame);
        for (AeLayer layer : aeLayers) {
            layer.setFrame(frame);
        }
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
