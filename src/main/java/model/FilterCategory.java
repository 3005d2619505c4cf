package model;

import java.util.List;

/** A category of the filter panel: its icon, title and colour resources and its entries. */
public class FilterCategory {
    public int iconRes;
    public int titleRes;
    public int color;
    public List<FxItem> items;
}
