/*
 * An effect entry made only of public fields; none is derived from another, and mask starts false.
 */
package app.media;

public class EffectItem extends MediaItem2 {
    public int type;
    public String color;
    public String displayName;
    public String key;
    public int position;
    public long downloadTime;
    public int shopPosition;
    public String presetName;
    public boolean custom;
    public int intensity;
    public long timeStart;
    public String category;
    public String shader;
    public long timeEnd;
    public int order;
    public boolean mask = false;

    /**
     * The base keeps path in downloadType and name in fileName, leaving the inherited path and
     * name fields null.
     */
    public EffectItem(long id, String path, String name) {
        super(id, path, name);
    }
}
