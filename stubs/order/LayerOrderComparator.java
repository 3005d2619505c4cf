// Stand-in for the video SDK's AE layer ordering (not in the tree): layers by their start in the composition.
package order;

import java.util.Comparator;

import layerdata.LayerData;

public final class LayerOrderComparator implements Comparator<LayerData> {
    @Override
    public int compare(LayerData a, LayerData b) {
        return Long.compare(a.startTimeUs, b.startTimeUs);
    }
}
