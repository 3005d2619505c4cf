/*
 * A trim entry; path and name reach the base as downloadType and fileName. start, end and
 * srcDuration are never checked against each other.
 */
package app.media;

public class TrimItem extends MediaItem2 {
    public int type;
    public boolean local;
    public int mediaType;
    public boolean isSvg;
    public boolean isVector;
    public String assetPath;
    public int quality;
    public long start;
    public long end;
    public long srcDuration;
    public boolean reEncode;

    public TrimItem(long id, String path, String name) {
        super(id, path, name);
    }
}
