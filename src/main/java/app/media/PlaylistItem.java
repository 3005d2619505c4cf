/*
 * A playlist entry; path and name become the base's downloadType and fileName, and the added
 * fields start unset.
 */
package app.media;

public class PlaylistItem extends MediaItem2 {
    public String cover;
    public boolean smart;
    public int count;
    public int interval;
    public String condition;
    public String transition;

    public PlaylistItem(long id, String path, String name) {
        super(id, path, name);
    }
}
