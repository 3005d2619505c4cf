package app.media;

/**
 * start, end and srcDuration default to 0, and the constructor leaves them unset.
 */
public class TrimItem extends MediaItem2 {
    public int quality;
    public long start;
    public long end;
    public long srcDuration;
    public boolean reEncode;

    public TrimItem(long id, String path, String name) {
        super(id, path, name);
    }
}
