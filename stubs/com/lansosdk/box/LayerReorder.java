// Stand-in for the video SDK's pad layer reorder request (not in the tree): one layer moved to a place in the
// drawing order, or two layers swapped.
package com.lansosdk.box;

import java.util.Collections;
import java.util.List;

final class LayerReorder {
    private final Layer layer;
    private final Layer other;
    private final int position;

    LayerReorder(Layer layer, int position) {
        this.layer = layer;
        this.other = null;
        this.position = position;
    }

    LayerReorder(Layer first, Layer second) {
        this.layer = first;
        this.other = second;
        this.position = -1;
    }

    void applyTo(List<Layer> layers) {
        int index = layers.indexOf(layer);
        if (index < 0) {
            return;
        }
        if (other != null) {
            int otherIndex = layers.indexOf(other);
            if (otherIndex >= 0) {
                Collections.swap(layers, index, otherIndex);
            }
        } else {
            layers.remove(index);
            layers.add(Math.max(0, Math.min(position, layers.size())), layer);
        }
    }
}
