package app.display;

import display.CGalleryCallback;

/**
 * Supplies the app's gallery callback to the gallery screens. Subclasses decide whether calls
 * share one callback.
 */
public abstract class ItemSource {
    public abstract CGalleryCallback getItem();
}
