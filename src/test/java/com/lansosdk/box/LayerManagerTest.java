/*
 * These tests check LayerManager's timeline arithmetic and its deferred removal. In a manager
 * built with true, the layers are joined end to end and each layer's transition overlaps the start
 * of the next. The manager built with false, named overlays here, keeps its layers independent.
 * queueRemove only marks a layer: getLayers still returns it until applyPendingChangesKeep applies
 * the pending changes.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The segment player's layer lists: joined lengths with transitions, queued removals, time lookup. */
@RunWith(RobolectricTestRunner.class)
public class LayerManagerTest {

    /**
     * Every test layer starts at offset 0 of its clip; only its length and transition differ
     * between layers.
     */
    private static LSOLayer layer(long durationUs, long transitionUs) {
        LSOLayer layer = new LSOLayer("clip.m4a", durationUs, 0L);
        layer.transitionDurationUs = transitionUs;
        return layer;
    }

    @Test
    public void transitionsOverlapTheJoinedLayers() {
        LayerManager manager = new LayerManager(true);
        LSOLayer a = layer(5_000_000L, 1_000_000L);
        LSOLayer b = layer(4_000_000L, 1_000_000L);
        LSOLayer c = layer(3_000_000L, 1_000_000L);
        manager.addLayer(a);
        manager.addLayer(b);
        manager.addLayer(c);

        // The last layer's transition overlaps nothing: 12 s less two transitions.
        assertEquals(10_000_000L, manager.computeTotalDuration());
        // Start times step by each length less its transition: a starts at 0, b at 5−1 = 4 s, c at
        // 4+4−1 = 7 s, so c ends at 7+3 = 10 s.
        assertEquals(0L, a.getStartTimeOfComp());
        assertEquals(4_000_000L, b.getStartTimeOfComp());
        assertEquals(7_000_000L, c.getStartTimeOfComp());
        // Ranges are half-open, and the earlier layer wins in an overlap.
        assertSame(a, manager.getLayerAtTime(4_500_000L));
        assertSame(b, manager.getLayerAtTime(5_000_000L));
        assertNull(manager.getLayerAtTime(10_000_000L));
        // Past a layer's middle the insert index is the next one.
        assertEquals(1, manager.indexAtTime(3_000_000L));
        assertEquals(0, manager.indexAtTime(2_000_000L));
    }

    @Test
    public void theLastJoinedLayerStaysAndRemovalsWaitForTheRenderThread() {
        LayerManager joined = new LayerManager(true);
        LSOLayer only = layer(2_000_000L, 0L);
        joined.addLayer(only);
        // Queuing the only joined layer for removal and then applying must still leave that layer
        // in place.
        joined.queueRemove(only);
        joined.applyPendingChangesKeep(null);
        assertEquals(1, joined.getLayers().size());

        LayerManager overlays = new LayerManager(false);
        LSOLayer first = layer(2_000_000L, 0L);
        LSOLayer second = layer(2_000_000L, 0L);
        overlays.addLayer(first);
        overlays.addLayer(second);
        overlays.queueRemove(first);
        // Until the pending changes are applied, the queued layer stays in getLayers but is
        // already reported as not active.
        assertTrue(overlays.getLayers().contains(first));
        assertEquals(false, overlays.containsActiveLayer(first));
        overlays.applyPendingChangesKeep(null);
        assertEquals(1, overlays.getLayers().size());
        assertSame(second, overlays.getLayers().get(0));
    }

    @Test
    public void twoJoinedLayersQueuedForRemovalKeepOne() {
        LayerManager joined = new LayerManager(true);
        LSOLayer first = layer(2_000_000L, 0L);
        LSOLayer second = layer(2_000_000L, 0L);
        joined.addLayer(first);
        joined.addLayer(second);
        // Both layers are queued, but applying removes only the first; the second is kept, so the
        // joined list is never left empty.
        joined.queueRemove(first);
        joined.queueRemove(second);
        joined.applyPendingChangesKeep(null);
        assertEquals(1, joined.getLayers().size());
        assertSame(second, joined.getLayers().get(0));
    }
}
