package app.sticker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A poster category of the shop: type 1 is "all posters", the others are the posters for id
 * photos (group "posterCollage" + id, default art editor_posters/posterCollage{id}/...).
 */
public class PosterTemplate {
    public static final int MAX_PHOTOS = 9;

    public int id;
    public String name;
    /** A translated name; name is shown when it is null. */
    public String localName;
    public int type;

    public PosterTemplate(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /** "All" first, then one category per photo count 1..MAX_PHOTOS, in that order. */
    public static List<PosterTemplate> getAll() {
        List<PosterTemplate> all = new ArrayList<>();
        all.add(new PosterTemplate(0, "All", 1));
        for (int id = 1; id <= MAX_PHOTOS; id++) {
            all.add(new PosterTemplate(id, String.valueOf(id), 0));
        }
        return all;
    }
}
