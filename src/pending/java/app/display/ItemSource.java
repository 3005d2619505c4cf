package app.display;

/**
 * Supplies the DisplayItem for a display. Subclasses decide whether calls share one item.
 */
public abstract class ItemSource {
    public abstract DisplayItem getItem();
}
