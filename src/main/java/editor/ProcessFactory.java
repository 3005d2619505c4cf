package editor;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imageprocs.ProcessType;

import n8.RenderRequest;

/** Rebuilds a project's layers from its saved JSON and returns the requests that render them. */
public interface ProcessFactory {
    RenderRequest createProcess(JSONObject project, ProcessType type);
}
