package app.media;

/**
 * A sticker of the custom tab: a picture cut out of the user's photo (path), or the "add" tile
 * (resId). checked marks it chosen in edit mode.
 */
public class StickerCustomItem extends TrimItem {
    public boolean checked;
    public int resId;

    public StickerCustomItem() {
        this(0L, "sticker", null);
    }

    public StickerCustomItem(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
