/*
 * An image entry; the constructor passes path and name to the base as downloadType and fileName.
 */
package app.media;

public class ImageItem2 extends MediaItem2 {
    public int width;
    public int height;
    public boolean fav;
    public boolean hidden;
    public String notes;
    public int rating = 0;
    public int views = 0;

    public ImageItem2(long id, String path, String name) {
        super(id, path, name);
    }
}
