package app.media;

/**
 * width, height, fav, hidden, notes, rating and views are declared here and again in ImageItem2,
 * not in the base class, so shared code must read each subclass separately.
 */
public class VideoItem2 extends MediaItem2 {
    public String codec;
    public int bitrate;
    public int channels;
    public boolean hdr;
    public boolean subtitled;
    public String subs;
    public int fps;
    public int frameCount;
    public int rotation;
    public String lang;
    public int sampleRate;
    public String audio;
    public String comment;
    public String encoder;
    public String profile;
    public String color;
    public String resolution;
    public boolean looping;
    public int trackNumber;
    public String location;
    public int year;
    public boolean edited;
    public int width;
    public int height;
    public boolean fav;
    public boolean hidden;
    public String notes;
    public String artist;
    public String album;
    public String genre;
    public int rating = 0;
    public int views = 0;

    public VideoItem2(long id, String path, String name) {
        super(id, path, name);
    }
}
