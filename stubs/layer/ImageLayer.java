// Stand-in for the video SDK's AE picture or video layer (not in the tree): a layer that shows one of the template's
// assets ("refId").
package layer;

import org.json.JSONObject;

import java.util.Map;

public class ImageLayer extends AeLayer {
    public final String refId;
    /** The asset of the template, or one with no file when the JSON names none. */
    public final Asset asset;
    /** The file that the layer shows; null until set or taken from the asset. */
    public String fileName;
    public final int width;
    public final int height;

    ImageLayer(JSONObject json, float frameRate, Map<String, Asset> assets) {
        super(json, frameRate);
        this.refId = json.optString("refId", "");
        Asset found = assets.get(refId);
        this.asset = found != null ? found : new Asset(new JSONObject());
        this.width = asset.width;
        this.height = asset.height;
    }

    /** One entry of the JSON's "assets": a picture or video file and its size. */
    public static final class Asset {
        public final String id;
        public final String fileName;
        public final int width;
        public final int height;

        public Asset(JSONObject json) {
            this.id = json.optString("id", "");
            this.fileName = json.has("p") ? json.optString("p") : null;
            this.width = json.optInt("w");
            this.height = json.optInt("h");
        }
    }
}
