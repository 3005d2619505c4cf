package app.display;

import app.item.DefaultDisplayItem;

public final class DefaultItemSource extends ItemSource {
    /**
     * Created once per source, so every getItem call returns this same instance.
     */
    public final DisplayItem item = new DefaultDisplayItem();

    @Override
    public DisplayItem getItem() {
        return item;
    }
}
