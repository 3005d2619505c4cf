// Stand-in for the video SDK's segment layer (its renderer is not in the tree): the segment player's video, from
// its frame extractor, fitted into the composition; its copies are child layers of it that show the same frames.
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

public class SegmentLayer extends LSOLayer {
    private final VideoFrameExtractor extractor;
    private final List<LSOLayer> copies = new ArrayList<>();

    public SegmentLayer(VideoFrameExtractor extractor) {
        super(KIND_CONCAT, null);
        this.extractor = extractor;
        initSource(extractor.asset.filePath, extractor.getWidth(), extractor.getHeight(), extractor.durationUs);
    }

    /** A new layer showing this layer's video at the same place; it is one of this layer's children. */
    public LSOLayer copyLayer() {
        SegmentLayer copy = new SegmentLayer(extractor);
        copy.setCompositionSize(compWidth, compHeight, viewScale);
        copy.setAudioVolume(0f);
        synchronized (copies) {
            copies.add(copy);
        }
        return copy;
    }

    public void removeLayer(LSOLayer layer) {
        synchronized (copies) {
            copies.remove(layer);
        }
    }

    @Override
    public LSOLayer findChildLayerAt(float x, float y) {
        synchronized (copies) {
            for (int i = copies.size() - 1; i >= 0; i--) {
                LSOLayer copy = copies.get(i);
                LSORect rect = copy.getCurrentRectInView();
                if (x >= rect.x && x <= rect.x + rect.width && y >= rect.y && y <= rect.y + rect.height
                        && copy.getTouchEnable()) {
                    return copy;
                }
            }
        }
        return null;
    }
}
