package collage;

import android.util.Log;

import androidx.collection.SparseArrayCompat;

import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.util.concurrent.Callable;

import app.util2.AppUtils;
import layout.LayoutPage;

/**
 * Reads the collage grids for a number of photos (editor_collage/layouts.json, in the layout format
 * that AppUtils.parseShape reads: quadrangles in the layout's 0..1 space whose inner sides follow a
 * line of the layout, so that dragging one moves its neighbours with it).
 */
public class CollageLoader implements Callable<SparseArrayCompat<LayoutPage>> {
    public static final String ASSET = "editor_collage/layouts.json";
    public final CollageViewModel model;
    public final int count;

    public CollageLoader(CollageViewModel model, int count) {
        this.model = model;
        this.count = count;
    }

    @Override
    public SparseArrayCompat<LayoutPage> call() {
        SparseArrayCompat<LayoutPage> pages = new SparseArrayCompat<>();
        try {
            JSONArray layouts = model.readLayouts(ASSET, count);
            for (int i = 0; i < layouts.size(); i++) {
                pages.put(i, AppUtils.parseShape(layouts.getJSONObject(i)));
            }
        } catch (IOException e) {
            Log.e("CollageLoader", "cannot read " + ASSET, e);
        }
        return pages;
    }
}
