package filterparams;

import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/** The settings of one filter, named like its factory, saved with the project as JSON. */
public abstract class FilterParam {
    public String name;

    public FilterParam(String name) {
        this.name = name;
    }

    public FilterParam(FilterParam other) {
        this.name = other.name;
    }

    public abstract void fromJson(JSONObject node);

    public abstract void toJson(JsonWriter writer) throws IOException;
}
