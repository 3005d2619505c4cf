package app.editor.poster;

import app.media.AlbumItem2;
import poster.PosterLayout;

/** A cover of the poster panel: its preview picture, its poster layout and the shop item it came from. */
public class PosterItem {
    public String previewPath;
    public PosterLayout layout;
    public AlbumItem2 source;
}
