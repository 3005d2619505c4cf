/*
 * Wraps an AexMetadata project and, on first request, builds image and text overlay lists from the
 * project's imageFrames, caching them on the project itself. Frames whose isPrepared is false
 * become ImageOverlay items, and frames where it is true become TextOverlay items; each list is
 * sorted by startTime. Other getters return frame rate and duration, with fixed fallbacks when no
 * project is set. release disposes the project's layers and drops the reference, after which the
 * getters return null or fallback values.
 */
package app.overlay;

import media.frame.ImageFrameInfo;

import layer.AeLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final public class TimelineView {

    public final List<ImageOverlay> getImageOverlays() {
        if (project != null) {
            // The list is built only once, so later calls return the cached list even if
            // imageFrames has changed, and while imageFrames is null the result stays null.
            if (project.imageOverlays == null && null != project.imageFrames) {
                int overlayCount = 0;
                project.imageOverlays = new ArrayList<>();
                for (int i = 0; i < project.imageFrames.size(); i++) {
                    ImageFrameInfo imageObject = project.imageFrames.get(i);
                    if (!imageObject.isPrepared()) {
                        ImageOverlay overlay = new ImageOverlay(overlayCount, imageObject.imageWidth, imageObject.imageHeight, imageObject.imageId, imageObject.startUs, imageObject.offsetUs, imageObject);
                        project.imageOverlays.add(overlay);
                        overlayCount++;
                    }
                }
                // The raw List cast lets the untyped comparator sort the list; mode 0 casts each
                // element to ImageOverlay.
                Collections.sort((List) project.imageOverlays, (new OverlayOrder(project, 0)));
            }
            return project.imageOverlays;
        }
        return null;
    }

    public final float getDuration() {
        if (null != project) {
            // Returns the composition frame rate, or 15 when either the project or its composition
            // is missing.
            return null != project.composition ? project.composition.getFrameRate() : 15.0F;
        }
        return 15;
    }

    public final List<TextOverlay> getTextOverlays() {
        if (this.project != null) {
            // Uses the same lazy build as the image list, taking the frames that are prepared
            // instead.
            if (project.textOverlays == null && null != project.imageFrames) {
                int overlayCount = 0;
                project.textOverlays = new ArrayList<>();
                for (int i = 0; i < project.imageFrames.size(); i++) {
                    ImageFrameInfo imageObject = project.imageFrames.get(i);
                    if (imageObject.isPrepared()) {
                        TextOverlay overlay = new TextOverlay(overlayCount, imageObject.startUs, imageObject.spec, imageObject.offsetUs, imageObject);
                        project.textOverlays.add(overlay);
                        overlayCount++;
                    }
                }
                Collections.sort((project.textOverlays), (new OverlayOrder(project, 1)));
            }
            return project.textOverlays;
        }
        return null;
    }

    final public long getDurationMicros() {
        if (this.project != null) {
            // Converts milliseconds to microseconds; for example 2500 ms gives 2,500,000.
            return this.project.getDurationMs() * 1000L;
        }
        return 1000L;
    }

    public TimelineView(AexMetadata timelineView) {
        this.project = timelineView;
    }

    @Override
    final public String toString() {
        return super.toString();
    }

    final public void release() {
        AexMetadata timeline = project;
        if (timeline != null) {
            if (timeline.aeLayers != null) {
                for (AeLayer layerGroup : timeline.aeLayers) {
                    layerGroup.dispose();
                }
            }
            if (timeline.layerGroup != null) {
                timeline.layerGroup.dispose();
            }
            // Clearing the reference makes later getters take their null-project paths, and a
            // second release does nothing.
            project = null;
        }
    }

    public AexMetadata project;

}
