package com.fenvaro.photos.imagefilters;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The filters that the adjust (tune) panel offers, in the order it lists them. */
public final class FilterCatalog {
    public static final List<ImageFilter.FilterInfo> tuneFilters = Collections.unmodifiableList(Arrays.asList(
            new ImageFilter.FilterInfo(new ImageFilterSaturated.SaturatedFactory()),
            new ImageFilter.FilterInfo(new ImageFilterShadows.ShadowsFactory()),
            new ImageFilter.FilterInfo(new ImageFilterTemperature.TemperatureFactory())));

    private FilterCatalog() {
    }
}
