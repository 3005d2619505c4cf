/*
 * An album entry that adds plain public fields to MediaItem2; nothing here checks or links them,
 * and count and views start at 0.
 */
package app.media;

public class AlbumItem2 extends MediaItem2 {
    public int type;
    public int position;
    public String coverPath;
    public String displayName;
    public int downloadState;
    public int progress;
    public int state;
    public long downloadedSize;
    public boolean checked;
    public boolean isNew;
    public String workTag;
    public int imgs;
    public int vids;
    public boolean hidden;
    public boolean pinned;
    public int count = 0;
    public int views = 0;

    /**
     * The base stores path as downloadType and name as fileName, so the inherited path and name
     * fields stay null.
     */
    public AlbumItem2(long id, String path, String name) {
        super(id, path, name);
    }
}
