/*
 * A slide entry made of public fields; startIndex and count start at 0, and callers assign the
 * rest.
 */
package app.media;

public class SlideItem extends MediaItem2 {
    public int type;
    public int position;
    public String coverPath;
    public String displayName;
    public int downloadState;
    public int progress;
    public int state;
    public int status;
    public long fileSize;
    public boolean isNew;
    public boolean pinned;
    public boolean checked;
    public String workTag;
    public int intervalMs;
    public int musicVolume;
    public boolean loop;
    public boolean shuffle;
    public boolean autoPlay;
    public int startIndex = 0;
    public int count = 0;

    /**
     * The base stores path as downloadType and name as fileName, so the inherited path and name
     * fields stay null.
     */
    public SlideItem(long id, String path, String name) {
        super(id, path, name);
    }
}
