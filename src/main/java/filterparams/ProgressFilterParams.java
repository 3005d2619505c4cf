/*
 * Holds one filter's slider setting; the constructor's value becomes both progress and default,
 * and only progress goes to and from the project JSON.
 */
package filterparams;

import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import jsonutil.JsonSerializeUtil;

/** A filter setting that is one slider value between min and max. */
public class ProgressFilterParams extends FilterParam {
    public int progress;
    public int defaultValue;
    public int min;
    public int max;

    public ProgressFilterParams(String name, int value, int min, int max) {
        super(name);
        this.progress = value;
        this.defaultValue = value;
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    @Override
    public void fromJson(JSONObject node) {
        // A missing key reads as 0, and the value is not checked against min or max.
        progress = node.getIntValue("progress");
    }

    @Override
    public void toJson(JsonWriter writer) throws IOException {
        // The value must follow the name written here, before endObject closes the object.
        JsonSerializeUtil.writeParameter(writer, "PARAMETER", "progress");
        writer.value(progress);
        writer.endObject();
    }
}
