/*
 * A video entry holding many independent public fields. The constructor only forwards to the base,
 * and rating and views start at 0.
 */
package app.media;

public class VideoItem2 extends MediaItem2 {
    /**
     * The cutout fields from here to isCutoutShow are set one by one. Paired values such as
     * cutoutCoverPath and cutoutCoverLocalPath, or isBackgroundColor and cutoutBackgroundColor,
     * are not kept in step by this class.
     */
    public int cutoutStencilType;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean isHot;
    public String cutoutGroupName;
    public String cutoutThumbPath;
    public String cutoutThumbHigh;
    public String cutoutCoverPath;
    public String cutoutBackgroundPath;
    public int cutoutX;
    public int cutoutY;
    public boolean isCutoutTransparent;
    public boolean isBackgroundColor;
    public String cutoutBackgroundColor;
    public int cutoutWidth;
    public int cutoutHeight;
    public int cutoutScale;
    public String cutoutFilterName;
    public int cutoutStrokePosition;
    public String cutoutCoverLocalPath;
    public String cutoutBackgroundLocalPath;
    public String cutoutCoverName;
    public String cutoutBackgroundName;
    public String cutoutThumbName;
    public String cutoutThumbLocalPath;
    public boolean isCutoutCenter;
    public int cutoutStrokeColorPosition;
    public String cutoutStrokeColor;
    public int cutoutRotate;
    public boolean isCutoutShow;
    /**
     * Nothing here reads or checks these fields: width, height, fps and the other counts may hold
     * any int, including zero or negatives.
     */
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

    /**
     * The base stores path as downloadType and name as fileName, so the inherited path and name
     * fields stay null until assigned.
     */
    public VideoItem2(long id, String path, String name) {
        super(id, path, name);
    }
}
