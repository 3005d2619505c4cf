// Stand-in for the video SDK's AE template (Aex) parser (not in the tree): reads an After Effects JSON export into a
// Lottie composition and the template's layers (size, frame range, assets, transforms, text).
package parser;

import android.util.JsonReader;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import jsonparser.JsonParser;
import layer.AeLayer;
import layer.ImageLayer;

public final class AexJsonParser {
    private static final Map<LottieComposition, List<AeLayer>> LAYERS = new WeakHashMap<>();

    private AexJsonParser() {
    }

    /** Reads the whole document (and closes the reader): the composition, whose layers layersOf gives. */
    public static LottieComposition parse(JsonReader reader) throws IOException {
        JSONObject json = JsonParser.parse(reader);
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonStringSync(json.toString(), null);
        LottieComposition composition = result.getValue();
        if (composition == null) {
            throw new IOException("can't read the template", result.getException());
        }
        List<AeLayer> layers = readLayers(json);
        synchronized (LAYERS) {
            LAYERS.put(composition, layers);
        }
        return composition;
    }

    /** The template layers of a composition that parse read, in the JSON's order (the first on top); empty for others. */
    public static List<AeLayer> layersOf(LottieComposition composition) {
        synchronized (LAYERS) {
            List<AeLayer> layers = LAYERS.get(composition);
            return layers != null ? layers : Collections.<AeLayer>emptyList();
        }
    }

    private static List<AeLayer> readLayers(JSONObject json) {
        float rate = (float) json.optDouble("fr", 0);
        float frameRate = rate > 0 ? rate : 30f;
        Map<String, ImageLayer.Asset> assets = new HashMap<>();
        JSONArray assetList = json.optJSONArray("assets");
        for (int i = 0; assetList != null && i < assetList.length(); i++) {
            ImageLayer.Asset asset = new ImageLayer.Asset(assetList.optJSONObject(i));
            assets.put(asset.id, asset);
        }
        List<AeLayer> layers = new ArrayList<>();
        JSONArray layerArray = json.optJSONArray("layers");
        for (int i = 0; layerArray != null && i < layerArray.length(); i++) {
            layers.add(AeLayer.create(layerArray.optJSONObject(i), frameRate, assets));
        }
        return Collections.unmodifiableList(layers);
    }
}
