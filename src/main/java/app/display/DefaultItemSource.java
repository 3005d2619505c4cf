/*
 * Creates one CGalleryCallbackHandler per source, so every getItem call on that source returns the
 * same instance.
 */
package app.display;

import callback.CGalleryCallbackHandler;
import display.CGalleryCallback;

public final class DefaultItemSource extends ItemSource {
    public final CGalleryCallback item = new CGalleryCallbackHandler();

    @Override
    public CGalleryCallback getItem() {
        return item;
    }
}
