// Stand-in for the video SDK's AE text layer (not in the tree): a layer whose text and style change at key frames.
package layer;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import media.frame.TextStyle;

public class TextLayer extends AeLayer {
    /** The text document at the layer's current frame. */
    public final TextAnimation textAnimation;

    TextLayer(JSONObject json, float frameRate) {
        super(json, frameRate);
        JSONObject text = json.optJSONObject("t");
        JSONObject document = text == null ? null : text.optJSONObject("d");
        JSONArray keys = document == null ? null : document.optJSONArray("k");
        this.textAnimation = new TextAnimation(this, keys == null ? new JSONArray() : keys);
    }

    /** The text document's key frames ("t.d.k"): each holds from its frame until the next one. */
    public static final class TextAnimation {
        private final AeLayer layer;
        private final float[] times;
        private final TextStyle[] styles;

        TextAnimation(AeLayer layer, JSONArray keys) {
            this.layer = layer;
            this.times = new float[keys.length()];
            this.styles = new TextStyle[keys.length()];
            for (int i = 0; i < keys.length(); i++) {
                JSONObject key = keys.optJSONObject(i);
                times[i] = (float) key.optDouble("t", 0);
                styles[i] = style(key.optJSONObject("s"));
            }
        }

        private static TextStyle style(JSONObject doc) {
            if (doc == null) {
                doc = new JSONObject();
            }
            String text = doc.optString("t", "");
            String font = doc.optString("f", "");
            JSONArray fill = doc.optJSONArray("fc");
            int color = Color.BLACK;
            if (fill != null && fill.length() >= 3) {
                // Colours are 0..1 in newer exports and 0..255 in older ones.
                float scale = fill.optDouble(0) > 1 || fill.optDouble(1) > 1 || fill.optDouble(2) > 1 ? 1f : 255f;
                color = Color.rgb(Math.round((float) fill.optDouble(0) * scale),
                        Math.round((float) fill.optDouble(1) * scale), Math.round((float) fill.optDouble(2) * scale));
            }
            boolean bold = font.toLowerCase().contains("bold");
            return new TextStyle(text, font, doc.optDouble("s", 0), bold ? 700 : 400, doc.optInt("j"),
                    doc.optDouble("tr", 0), doc.optDouble("ls", 0), color, (int) doc.optDouble("lh", 0),
                    text.split("\r|\n", -1).length, bold);
        }

        /** The style in force at the layer's frame: the last key frame at or before it (the first before any). */
        public TextStyle getValue() {
            if (styles.length == 0) {
                return null;
            }
            int key = 0;
            while (key + 1 < times.length && times[key + 1] <= layer.frame) {
                key++;
            }
            return styles[key];
        }
    }
}
