package app.media;

/**
 * Base type for every media item; only id, path and name are set at construction, and all other
 * fields stay null or false until assigned.
 */
public abstract class MediaItem2 {
    public String uri;
    public boolean home;
    public String folder;
    public String mime;
    public String thumb;
    public String title;
    public long id;
    public String path;
    public String name;

    public MediaItem2(long id, String path, String name) {
        this.id = id;
        this.path = path;
        this.name = name;
    }
}
