package collage;

import android.graphics.PointF;
import android.util.Log;

import androidx.collection.SparseArrayCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import layout.BitmapShape;
import layout.Handle;
import layout.LayoutPage;
import layout.ShapeElement;
import model.HandleInfo;

/**
 * Reads the collage grids for a number of photos (editor_collage/layouts.json): each cell is a
 * rectangle in the layout's 0..1 space. The sides that lie on one inner line follow a line of the
 * layout, so that dragging one moves its neighbours with it.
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
                pages.put(i, parse(layouts.getJSONObject(i)));
            }
        } catch (IOException e) {
            Log.e("CollageLoader", "cannot read " + ASSET, e);
        }
        return pages;
    }

    public static LayoutPage<ShapeElement> parse(JSONObject layout) {
        LayoutPage<ShapeElement> page = new LayoutPage<>(layout.getIntValue("id"), 1);
        page.icon = layout.getString("icon");
        page.countLabel = String.valueOf(layout.getIntValue("count"));
        page.editable = true;
        JSONArray cells = layout.getJSONArray("cells");
        int nextId = 1;
        List<Handle> sides = new ArrayList<>();
        for (int c = 0; c < cells.size(); c++) {
            JSONArray r = cells.getJSONArray(c);
            float l = r.getFloatValue(0), t = r.getFloatValue(1), rt = r.getFloatValue(2), b = r.getFloatValue(3);
            // The sides in order round the cell: top, right, bottom, left.
            Handle top = new Handle(nextId++, new PointF(l, t), new PointF(rt, t));
            Handle right = new Handle(nextId++, new PointF(rt, t), new PointF(rt, b));
            Handle bottom = new Handle(nextId++, new PointF(rt, b), new PointF(l, b));
            Handle left = new Handle(nextId++, new PointF(l, b), new PointF(l, t));
            Handle[] cellSides = {top, right, bottom, left};
            for (Handle side : cellSides) {
                page.register(side.id, side);
                sides.add(side);
            }
            page.shapes.add(new BitmapShape(c + 1, top, right, bottom, left));
        }
        // One layout line for each inner place where sides meet; the sides on it follow it.
        for (Handle side : sides) {
            if (side.onEdge() || side.info != null) {
                continue;
            }
            boolean vertical = side.start.x == side.end.x;
            float at = vertical ? side.start.x : side.start.y;
            Handle line = vertical
                    ? new Handle(nextId++, new PointF(at, 0f), new PointF(at, 1f))
                    : new Handle(nextId++, new PointF(0f, at), new PointF(1f, at));
            page.register(line.id, line);
            page.lines.add(line);
            for (Handle other : sides) {
                boolean otherVertical = other.start.x == other.end.x;
                if (other.info == null && !other.onEdge() && otherVertical == vertical
                        && (vertical ? other.start.x : other.start.y) == at) {
                    other.info = new HandleInfo(1, line.id);
                    line.linkedIds.add(other.id);
                }
            }
        }
        return page;
    }
}
