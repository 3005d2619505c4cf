package model;

/**
 * An entry of the filter panel's detail list: its icon, its label (name), the look it applies
 * (value: an fx of ImageFilterFx or an art filter's name), its category's colour resource and
 * whether its mark shows when chosen.
 */
public class FxItem {
    public int iconRes;
    public String name;
    public String value;
    public int color;
    public boolean enabled;

    public FxItem() {
    }

    public FxItem(int iconRes, String name, int color, boolean enabled) {
        this.iconRes = iconRes;
        this.name = name;
        this.color = color;
        this.enabled = enabled;
    }
}
