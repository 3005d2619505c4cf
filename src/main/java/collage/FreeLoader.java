/*
 * Builds the free-collage layouts for one photo count, as a Callable meant to run off the main
 * thread. call reads the JSON array that the view model returns for ASSET and count. It turns each
 * entry into an EffectSplicer holding one PendingTransform per slot and keys the results by their
 * position in the array. An IOException is logged, and call then returns whatever was put before
 * it instead of throwing.
 */
package collage;

import android.util.Log;

import androidx.collection.SparseArrayCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.concurrent.Callable;

import model.PendingTransform;
import splicing.EffectSplicer;

/**
 * Reads the free-collage layouts for a number of photos (editor_frees/layouts.json): per photo its
 * place (centre in percent of the canvas, turn in degrees, size and scale).
 */
public class FreeLoader implements Callable<SparseArrayCompat<EffectSplicer>> {
    public static final String ASSET = "editor_frees/layouts.json";
    public final CollageViewModel model;
    public final int count;

    public FreeLoader(CollageViewModel model, int count) {
        this.model = model;
        this.count = count;
    }

    @Override
    public SparseArrayCompat<EffectSplicer> call() {
        SparseArrayCompat<EffectSplicer> layouts = new SparseArrayCompat<>();
        try {
            JSONArray entries = model.readLayouts(ASSET, count);
            for (int i = 0; i < entries.size(); i++) {
                JSONObject json = entries.getJSONObject(i);
                EffectSplicer splicer = new EffectSplicer(json.getIntValue("id"));
                splicer.icon = json.getString("icon");
                JSONArray slots = json.getJSONArray("slots");
                for (int s = 0; s < slots.size(); s++) {
                    PendingTransform transform = PendingTransform.fromJson(slots.getJSONObject(s));
                    // Slot ids start at 1 while index keeps the 0-based position, so the third
                    // slot (s = 2) gets id 3 and index 2.
                    transform.id = s + 1;
                    transform.index = s;
                    splicer.transforms.add(transform);
                }
                // The key is the array position i, not the entry's "id", so the keys run 0..size-1
                // in file order.
                layouts.put(i, splicer);
            }
        } catch (IOException e) {
            Log.e("FreeLoader", "cannot read " + ASSET, e);
        }
        return layouts;
    }
}
