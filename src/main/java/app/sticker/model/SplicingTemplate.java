package app.sticker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A splicing (filmstrip) category of the shop: the templates for id photos, group
 * "splicingCollage" + key (default art editor_splicings/splicingCollage{id}/...).
 */
public class SplicingTemplate {
    public static final int MAX_PHOTOS = 9;

    public int id;
    public int key;
    public String name;
    public String localName;
    public int type;

    public SplicingTemplate(int id, String name, int type) {
        this.id = id;
        this.key = id;
        this.name = name;
        this.type = type;
    }

    /** One category per photo count 2..MAX_PHOTOS, in that order. */
    public static List<SplicingTemplate> getAll() {
        List<SplicingTemplate> all = new ArrayList<>();
        for (int id = 2; id <= MAX_PHOTOS; id++) {
            all.add(new SplicingTemplate(id, String.valueOf(id), 0));
        }
        return all;
    }
}
