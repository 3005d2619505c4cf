package stickerop;

import android.net.Uri;

import java.io.File;

import app.media.TrimItem;

/** A sticker picked in the sticker panel: the file or asset that its picture is loaded from. */
public class StickerImage {
    public final TrimItem item;
    public final Uri uri;

    public StickerImage(TrimItem item) {
        this.item = item;
        String path = item.path != null ? item.path : item.localPath;
        if (path == null) {
            uri = null;
        } else if (path.contains("://")) {
            uri = Uri.parse(path);
        } else {
            uri = Uri.fromFile(new File(path));
        }
    }
}
