package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.filters.ShaderFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The adjustment sliders run 0 to 2: 1 turns a filter off, other values in range turn it on, the rest are kept aside. */
@RunWith(RobolectricTestRunner.class)
public class FilterSetTest {

    @Test
    public void sliderAtOneTurnsItsFilterOffAndOutOfRangeValuesChangeNothing() {
        FilterSet set = new FilterSet(null);
        ShaderFilter contrast = set.layers.get(1).filter;
        ShaderFilter grain = set.layers.get(7).filter;
        // every slider starts at 1: the picture passes through untouched
        assertEquals(7, set.render(64, 64, 7, 0L));

        set.setContrast(0.5f);
        assertFalse(contrast.disableFilter);
        set.setContrast(1.0f);
        assertTrue(contrast.disableFilter);
        set.setContrast(2.5f);
        assertTrue(contrast.disableFilter);
        assertEquals(2.5f, set.getContrast(), 0f);

        // grain has no range: any value but 1 turns it on
        set.setGrain(3f);
        assertFalse(grain.disableFilter);
    }
}
