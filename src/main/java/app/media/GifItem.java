/*
 * A GIF entry of public fields; frames and loops start at 0, and nothing keeps related fields
 * consistent.
 */
package app.media;

public class GifItem extends MediaItem2 {
    public int type;
    public int position;
    public String coverPath;
    public String displayName;
    public int downloadState;
    public int downloadStatus;
    public int progress;
    public int status;
    public long downloadedSize;
    public String remoteKey;
    public int mediaType;
    public String workTag;
    public boolean checked;
    public int width;
    public int height;
    public boolean animated;
    public boolean optimized;
    public int frames = 0;
    public int loops = 0;

    /**
     * Path and name are stored by the base as downloadType and fileName, not in its path and name
     * fields.
     */
    public GifItem(long id, String path, String name) {
        super(id, path, name);
    }
}
