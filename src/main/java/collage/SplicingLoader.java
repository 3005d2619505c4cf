package collage;

import android.util.Log;

import androidx.collection.SparseArrayCompat;

import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.util.concurrent.Callable;

import app.util.AppUtils;
import template.LayoutTemplate;

/**
 * Reads the splicing strips for a number of photos (editor_splicings/layouts.json, in the template
 * format that AppUtils.parsePageTemplate reads): the strip's size, margins and background, and per
 * photo its cell (place and border) and outline (path data in the strip's size).
 */
public class SplicingLoader implements Callable<SparseArrayCompat<LayoutTemplate>> {
    public static final String ASSET = "editor_splicings/layouts.json";
    public final CollageViewModel model;
    public final int count;

    public SplicingLoader(CollageViewModel model, int count) {
        this.model = model;
        this.count = count;
    }

    @Override
    public SparseArrayCompat<LayoutTemplate> call() {
        SparseArrayCompat<LayoutTemplate> templates = new SparseArrayCompat<>();
        try {
            JSONArray layouts = model.readLayouts(ASSET, count);
            for (int i = 0; i < layouts.size(); i++) {
                templates.put(i, AppUtils.parsePageTemplate(layouts.getJSONObject(i)));
            }
        } catch (IOException e) {
            Log.e("SplicingLoader", "cannot read " + ASSET, e);
        }
        return templates;
    }
}
