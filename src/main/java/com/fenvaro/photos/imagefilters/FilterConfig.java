/*
 * Defines the filter panel's categories as parallel arrays indexed by category, and builds the art
 * category's filter entries. For category i, the first four arrays each hold one value, while
 * itemValues[i] and itemIcons[i] run in step across its entries. Adding an entry therefore means
 * lengthening both rows. allFilters wraps each art name in a factory built by art, which picks the
 * params type from the filter class.
 */
package com.fenvaro.photos.imagefilters;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import filterparams.FilterParam;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The filter panel's table: per category its icon, title, colour, entry icons, entry name prefix
 * and entry values (the looks of ImageFilterFx, or the art filters' names for the art category),
 * and the art filters (ART_1, ART_2 sketch with and without colour, ART_3..ART_5 art styles).
 */
public final class FilterConfig {
    public static final int[] categoryIcons = {
            R.drawable.editor_fx_classic, R.drawable.editor_fx_film, R.drawable.editor_fx_art};
    public static final int[] categoryTitles = {
            R.string.filter_classic, R.string.filter_film, R.string.filter_origin_art};
    public static final int[] categoryColors = {
            R.color.editor_fx_classic, R.color.editor_fx_film, R.color.editor_fx_art};
    public static final String[] itemNamePrefixes = {"C", "F", "A"};
    /**
     * The rows hold 6, 4 and 5 entries, the same lengths as the rows of itemIcons.
     */
    public static final String[][] itemValues = {
            {"WARM", "COOL", "VIVID", "FADE", "SEPIA", "MONO"},
            {"VINTAGE", "NOIR", "LOMO", "INVERT"},
            {"ART_1", "ART_2", "ART_3", "ART_4", "ART_5"}};
    public static final int[][] itemIcons = {
            {R.drawable.editor_fx_classic, R.drawable.editor_fx_classic, R.drawable.editor_fx_classic,
                    R.drawable.editor_fx_classic, R.drawable.editor_fx_classic, R.drawable.editor_fx_classic},
            {R.drawable.editor_fx_film, R.drawable.editor_fx_film, R.drawable.editor_fx_film, R.drawable.editor_fx_film},
            {R.drawable.editor_fx_art, R.drawable.editor_fx_art, R.drawable.editor_fx_art, R.drawable.editor_fx_art,
                    R.drawable.editor_fx_art}};

    /**
     * These names repeat the third row of itemValues: two sketch entries, then three art entries.
     */
    public static final List<ImageFilter.FilterInfo> allFilters = Collections.unmodifiableList(Arrays.asList(
            art("ART_1", ImageFilterSketch.class), art("ART_2", ImageFilterSketch.class),
            art("ART_3", ImageFilterArt.class), art("ART_4", ImageFilterArt.class),
            art("ART_5", ImageFilterArt.class)));

    private static ImageFilter.FilterInfo art(final String name, final Class<? extends ImageFilter> filterClass) {
        return new ImageFilter.FilterInfo(new ImageFilter.Factory() {
            @Override
            public FilterParam create() {
                // Any class other than ImageFilterSketch gets ArtParams. Each call makes fresh
                // params, and FilterInfo keeps the first set it is given.
                return filterClass == ImageFilterSketch.class ? new ImageFilterSketch.SketchParams()
                        : new ImageFilterArt.ArtParams();
            }

            @Override
            public Class<? extends ImageFilter> getFilterClass() {
                return filterClass;
            }

            @Override
            public int getTitleRes() {
                return R.string.filter_origin_art;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public int getIconRes() {
                return R.drawable.editor_fx_art;
            }
        });
    }

    /**
     * Only static tables are held here, so no instance is made.
     */
    private FilterConfig() {
    }
}
