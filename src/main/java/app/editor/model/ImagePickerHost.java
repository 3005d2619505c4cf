package app.editor.model;

import app.media.MediaItem2;

/**
 * The editor that takes the picture picked in a background panel: the picture becomes the
 * background of the cut-out layer.
 */
public interface ImagePickerHost {
    void onPageSelected(MediaItem2 item);
}
