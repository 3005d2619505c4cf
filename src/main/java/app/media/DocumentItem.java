/*
 * A document entry; path and name reach the base as downloadType and fileName, and the added
 * fields start unset.
 */
package app.media;

public class DocumentItem extends MediaItem2 {
    public String format;
    public boolean encrypted;
    public int pages;
    public int words;
    public String author;
    public String language;

    public DocumentItem(long id, String path, String name) {
        super(id, path, name);
    }
}
