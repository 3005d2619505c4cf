/*
 * An audio entry; the constructor hands path and name to the base as downloadType and fileName.
 */
package app.media;

public class AudioItem extends MediaItem2 {
    public String artist;
    public boolean fav;
    public int bitrate;
    public int year;
    public String album;
    public String cover;

    public AudioItem(long id, String path, String name) {
        super(id, path, name);
    }
}
