package titles;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The translated titles of the sticker groups, by group key, from the string array
 * sticker_group_titles ("key|Title" entries). A group without an entry keeps its stored title.
 */
public class StickerTitles {
    public static final Map<String, String> titles = new HashMap<>();

    private static StickerTitles instance;

    public static synchronized StickerTitles getInstance(Context context) {
        if (instance == null) {
            for (String entry : context.getResources().getStringArray(R.array.sticker_group_titles)) {
                int bar = entry.indexOf('|');
                if (bar > 0) {
                    titles.put(entry.substring(0, bar), entry.substring(bar + 1));
                }
            }
            instance = new StickerTitles();
        }
        return instance;
    }
}
