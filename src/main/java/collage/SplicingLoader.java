package collage;

import android.util.Log;

import androidx.collection.SparseArrayCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import template.LayoutTemplate;
import template.SplicingIcon;
import template.SplicingImage;
import template.SplicingLabel;
import template.SplicingPath;

/**
 * Reads the splicing strips for a number of photos (editor_splicings/layouts.json): the strip's
 * size, margins and background, and per photo its cell (place and border) and outline (path data
 * in the strip's size).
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
                templates.put(i, parse(layouts.getJSONObject(i)));
            }
        } catch (IOException e) {
            Log.e("SplicingLoader", "cannot read " + ASSET, e);
        }
        return templates;
    }

    public static LayoutTemplate parse(JSONObject json) {
        LayoutTemplate template = new LayoutTemplate(json.getIntValue("id"));
        template.icon = json.getString("icon");
        template.layoutWidth = json.getIntValue("width");
        template.parentHeight = json.getIntValue("height");
        template.useTemplates = json.getBooleanValue("useTemplates");
        template.backgroundColor = json.getString("backgroundColor");
        template.topHeight = json.getFloatValue("topHeight");
        template.bottomHeight = json.getFloatValue("bottomHeight");
        JSONArray cells = json.getJSONArray("cells");
        for (int c = 0; c < cells.size(); c++) {
            JSONObject cell = cells.getJSONObject(c);
            float x = cell.getFloatValue("x"), y = cell.getFloatValue("y");
            float width = cell.getFloatValue("width"), height = cell.getFloatValue("height");
            SplicingImage image = new SplicingImage(c + 1, x, y, 0f, width, height, 0f, 0f, 0f, c, 0f, 0f,
                    "center", null, false, cell.getBooleanValue("showBorder"), cell.getString("borderColor"),
                    cell.getFloatValue("borderSize"), 0, new ArrayList<SplicingIcon>(), new ArrayList<SplicingLabel>());
            template.images.add(image);
            template.addItem(image.id, image);
            String pathData = "M" + x + "," + y + " L" + (x + width) + "," + y + " L" + (x + width) + "," + (y + height)
                    + " L" + x + "," + (y + height) + " Z";
            SplicingPath path = new SplicingPath(c + 1, pathData, template.layoutWidth, template.parentHeight);
            template.paths.add(path);
        }
        return template;
    }
}
