package app.media;

/**
 * Base type for every media item; only id, downloadType and fileName are set at construction, and
 * all other fields stay null or false until assigned.
 */
public abstract class MediaItem2 {
    public String fileName;
    public String downloadPath;
    public boolean downloaded;
    public String localPath;
    public String groupName;
    public String downloadType;
    public String thumbPath;
    public String versionCode;
    public String uri;
    public boolean home;
    public String folder;
    public String mime;
    public String thumb;
    public String title;
    public long id;
    public String path;
    public String name;

    public MediaItem2(long id, String downloadType, String fileName) {
        this.id = id;
        this.downloadType = downloadType;
        this.fileName = fileName;
    }
}
