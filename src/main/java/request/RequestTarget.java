package request;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imageprocs.ProcessType;

/** An element that restores itself from its saved JSON and returns the request that renders it. */
public interface RequestTarget<R> {
    R loadParams(JSONObject node, ProcessType type);
}
