// Stand-in for the video SDK's AE template (Aex) parser (not in the tree): reads an After Effects JSON export (the
// format that Lottie reads) into its size, frame range, assets and layers.
package parser;

import android.util.JsonReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jsonparser.JsonParser;
import layer.AeLayer;
import layer.ImageLayer;

public final class AexJsonParser {
    public final int width;
    public final int height;
    public final float frameRate;
    public final float startFrame;
    public final float endFrame;
    public final Map<String, ImageLayer.Asset> assets;
    /** The layers in the JSON's order (the first is drawn on top). */
    public final List<AeLayer> layers;

    private AexJsonParser(JSONObject json) {
        width = json.optInt("w");
        height = json.optInt("h");
        float rate = (float) json.optDouble("fr", 0);
        frameRate = rate > 0 ? rate : 30f;
        startFrame = (float) json.optDouble("ip", 0);
        endFrame = (float) json.optDouble("op", 0);
        Map<String, ImageLayer.Asset> assetMap = new HashMap<>();
        JSONArray assetList = json.optJSONArray("assets");
        for (int i = 0; assetList != null && i < assetList.length(); i++) {
            ImageLayer.Asset asset = new ImageLayer.Asset(assetList.optJSONObject(i));
            assetMap.put(asset.id, asset);
        }
        assets = Collections.unmodifiableMap(assetMap);
        List<AeLayer> layerList = new ArrayList<>();
        JSONArray layerArray = json.optJSONArray("layers");
        for (int i = 0; layerArray != null && i < layerArray.length(); i++) {
            layerList.add(AeLayer.create(layerArray.optJSONObject(i), frameRate, assets));
        }
        layers = Collections.unmodifiableList(layerList);
    }

    /** Reads the whole document and closes the reader. */
    public static AexJsonParser parse(JsonReader reader) throws IOException {
        return new AexJsonParser(JsonParser.parse(reader));
    }

    /** The composition's length in ms. */
    public long getDurationMs() {
        return (long) ((endFrame - startFrame) * 1000f / frameRate);
    }

    /** Moves every layer to a frame of the composition. */
    public void setFrame(float frame) {
        for (AeLayer layer : layers) {
            layer.setFrame(frame);
        }
    }
}
