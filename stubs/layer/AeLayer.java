// Stand-in for the video SDK's AE template layer (not in the tree): one layer of an After Effects JSON export, with
// its frame range and its transform (opacity, rotation, position, anchor, scale) read at the composition's frame.
package layer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import layerdata.LayerData;
import timeline.TimeMarker;

public class AeLayer {
    public final LayerType type;
    public final String name;
    /** The layer's first and last frame in the composition ("ip", "op"). */
    public final float startFrame;
    public final float endFrame;
    public final float frameRate;
    /** The layer's start in the composition, in µs. */
    public final long startTimeUs;
    /** True while the layer's data and key frames are being built. */
    public volatile boolean loading;
    /** The layer's data once the template is loaded; null again after dispose. */
    public LayerData layerData;
    /** The composition's frame that the layer was last moved to. */
    public float frame;

    private final Property opacity;
    private final Property rotation;
    private final Property position;
    private final Property anchor;
    private final Property scale;

    protected AeLayer(JSONObject json, float frameRate) {
        this.type = LayerType.of(json.optInt("ty", LayerType.Unknown.ordinal()));
        this.name = json.optString("nm", "");
        this.startFrame = (float) json.optDouble("ip", 0);
        this.endFrame = (float) json.optDouble("op", 0);
        this.frameRate = frameRate;
        this.startTimeUs = (long) (startFrame * 1000000.0 / frameRate);
        JSONObject transform = json.optJSONObject("ks");
        if (transform == null) {
            transform = new JSONObject();
        }
        opacity = Property.read(transform.optJSONObject("o"), 100f);
        rotation = Property.read(transform.optJSONObject("r"), 0f);
        position = Property.read(transform.optJSONObject("p"), 0f, 0f);
        anchor = Property.read(transform.optJSONObject("a"), 0f, 0f);
        scale = Property.read(transform.optJSONObject("s"), 100f, 100f);
    }

    /** The layer for one entry of the JSON's "layers", by its kind. */
    public static AeLayer create(JSONObject json, float frameRate, Map<String, ImageLayer.Asset> assets) {
        switch (LayerType.of(json.optInt("ty", LayerType.Unknown.ordinal()))) {
            case Image:
            case Video:
                return new ImageLayer(json, frameRate, assets);
            case Text:
                return new TextLayer(json, frameRate);
            default:
                return new AeLayer(json, frameRate);
        }
    }

    /** Moves the layer to a frame of the composition. */
    public void setFrame(float frame) {
        this.frame = frame;
    }

    /** Whether the layer shows at the current frame. */
    public boolean isVisible() {
        return frame >= startFrame && frame < endFrame;
    }

    /** 0..1 at the current frame. */
    public float getAlpha() {
        return opacity.value(frame, 0) / 100f;
    }

    /** Degrees at the current frame. */
    public float getRotation() {
        return rotation.value(frame, 0);
    }

    /** Where the layer's anchor point is, in composition pixels, at the current frame. */
    public float getPositionX() {
        return position.value(frame, 0);
    }

    public float getPositionY() {
        return position.value(frame, 1);
    }

    public float getAnchorX() {
        return anchor.value(frame, 0);
    }

    public float getAnchorY() {
        return anchor.value(frame, 1);
    }

    /** 1 is the layer's own size. */
    public float getScaleX() {
        return scale.value(frame, 0) / 100f;
    }

    public float getScaleY() {
        return scale.value(frame, 1) / 100f;
    }

    /**
     * The layer's key frame at the current frame: scale, the place of its anchor point in the
     * composition (the centre of a template's picture), rotation, alpha and whether it shows.
     */
    public TimeMarker createMarker() {
        TimeMarker marker = new TimeMarker();
        marker.frame = (int) frame;
        marker.scaleX = getScaleX();
        marker.scaleY = getScaleY();
        marker.translateX = getPositionX();
        marker.translateY = getPositionY();
        marker.rotation = getRotation();
        marker.alpha = getAlpha();
        marker.valid = isVisible();
        return marker;
    }

    /** Lets go of the layer's data and key frames. */
    public void dispose() {
        layerData = null;
    }

    /** One animatable value of the JSON: fixed, or key frames in between which it moves linearly. */
    public static final class Property {
        private final float[] times;
        private final float[][] values;

        private Property(float[] times, float[][] values) {
            this.times = times;
            this.values = values;
        }

        static Property read(JSONObject json, float... fallback) {
            if (json == null) {
                return new Property(new float[]{0f}, new float[][]{fallback});
            }
            if (json.optBoolean("s") && json.has("x")) {
                // Position with its dimensions given apart.
                Property x = read(json.optJSONObject("x"), fallback[0]);
                Property y = read(json.optJSONObject("y"), fallback.length > 1 ? fallback[1] : 0f);
                float[][] values = new float[x.times.length][];
                for (int i = 0; i < values.length; i++) {
                    values[i] = new float[]{x.values[i][0], y.value(x.times[i], 0)};
                }
                return new Property(x.times, values);
            }
            Object k = json.opt("k");
            JSONArray frames = k instanceof JSONArray ? (JSONArray) k : null;
            if (frames == null || frames.length() == 0 || !(frames.opt(0) instanceof JSONObject)) {
                float[] value = numbers(k);
                return new Property(new float[]{0f}, new float[][]{value.length > 0 ? value : fallback});
            }
            float[] times = new float[frames.length()];
            float[][] values = new float[frames.length()][];
            float[] last = fallback;
            for (int i = 0; i < frames.length(); i++) {
                JSONObject key = frames.optJSONObject(i);
                times[i] = (float) key.optDouble("t", i > 0 ? times[i - 1] : 0);
                float[] start = numbers(key.opt("s"));
                values[i] = start.length > 0 ? start : last;
                float[] end = numbers(key.opt("e"));
                last = end.length > 0 ? end : values[i];
            }
            return new Property(times, values);
        }

        private static float[] numbers(Object value) {
            if (value instanceof Number) {
                return new float[]{((Number) value).floatValue()};
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                float[] numbers = new float[array.length()];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = (float) array.optDouble(i, 0);
                }
                return numbers;
            }
            return new float[0];
        }

        /** The value's dimension at a frame: held before the first and after the last key frame. */
        public float value(float frame, int index) {
            int next = 0;
            while (next < times.length && times[next] <= frame) {
                next++;
            }
            if (next == 0) {
                return at(0, index);
            }
            if (next == times.length || times[next] == times[next - 1]) {
                return at(next - 1, index);
            }
            float share = (frame - times[next - 1]) / (times[next] - times[next - 1]);
            return at(next - 1, index) + (at(next, index) - at(next - 1, index)) * share;
        }

        private float at(int key, int index) {
            float[] value = values[key];
            return index < value.length ? value[index] : value[value.length - 1];
        }
    }
}
