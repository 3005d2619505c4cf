/*
 * Builds, as a Callable, the posters for one photo count from the entries the view model returns
 * for ASSET and count. Each entry becomes a PosterLayout: its size and art fields are copied, and
 * each slot string becomes a ClipShape sized to the poster. Results are keyed by array position.
 * An IOException is logged, and call returns the map as filled so far instead of throwing.
 */
package collage;

import android.util.Log;

import androidx.collection.SparseArrayCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.concurrent.Callable;

import app.editor.clip.ClipShape;
import poster.PosterLayout;

/**
 * Reads the posters for a number of photos (editor_posters/layouts.json): the poster's size, its
 * art (folder and file under editor_posters) and one slot outline (path data in the poster's
 * size) per photo.
 */
public class PosterLoader implements Callable<SparseArrayCompat<PosterLayout>> {
    public static final String ASSET = "editor_posters/layouts.json";
    public final CollageViewModel model;
    public final int count;

    public PosterLoader(CollageViewModel model, int count) {
        this.model = model;
        this.count = count;
    }

    @Override
    public SparseArrayCompat<PosterLayout> call() {
        SparseArrayCompat<PosterLayout> posters = new SparseArrayCompat<>();
        try {
            JSONArray layouts = model.readLayouts(ASSET, count);
            for (int i = 0; i < layouts.size(); i++) {
                JSONObject json = layouts.getJSONObject(i);
                PosterLayout poster = new PosterLayout();
                // Fastjson's getIntValue gives 0 for a missing key, so a poster without width or
                // height gets zero size, and its shapes receive that zero too.
                poster.id = json.getIntValue("id");
                poster.width = json.getIntValue("width");
                poster.height = json.getIntValue("height");
                poster.folder = json.getString("folder");
                poster.fileName = json.getString("fileName");
                JSONArray slots = json.getJSONArray("slots");
                for (int s = 0; s < slots.size(); s++) {
                    // Width and height are set before this loop because each ClipShape takes them,
                    // along with its 1-based id and the slot's path string.
                    poster.shapes.add(new ClipShape(s + 1, slots.getString(s), poster.width, poster.height));
                }
                // Keyed by position in the file, as FreeLoader keys its layouts.
                posters.put(i, poster);
            }
        } catch (IOException e) {
            Log.e("PosterLoader", "cannot read " + ASSET, e);
        }
        return posters;
    }
}
