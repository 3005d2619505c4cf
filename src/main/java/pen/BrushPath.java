package pen;

import android.graphics.Path;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A brush stroke's path that remembers its moveTo/lineTo points, so that a stroke can be saved in
 * a project and drawn again. jsonKey is the name it is saved under.
 */
public class BrushPath extends Path {
    public String jsonKey;
    /** Each step as {0 = move or 1 = line, x, y}. */
    public final List<float[]> steps = new ArrayList<>();

    public BrushPath() {
    }

    public BrushPath(String jsonKey) {
        this.jsonKey = jsonKey;
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        steps.add(new float[]{0f, x, y});
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        steps.add(new float[]{1f, x, y});
    }

    @Override
    public void reset() {
        super.reset();
        steps.clear();
    }

    /** A path drawn again from saved steps ([[op, x, y], ...]); null when there are none. */
    public static BrushPath fromJson(String jsonKey, JSONArray array) {
        if (array == null) {
            return null;
        }
        BrushPath path = new BrushPath(jsonKey);
        for (int i = 0; i < array.size(); i++) {
            JSONArray item = array.getJSONArray(i);
            float x = item.getFloatValue(1);
            float y = item.getFloatValue(2);
            if (item.getIntValue(0) == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        return path;
    }
}
