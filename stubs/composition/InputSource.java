// Stand-in for the video SDK's album template (not in the tree): a Lottie JSON composition with its picture slots
// (image assets) and picture layers in the order they leave the frame.
package composition;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieResult;

import imageasset.AlbumImageSlot;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class InputSource {
    public final String path;
    public final ArrayList<AlbumItem> items = new ArrayList<>();
    public final List<AlbumImageSlot> imageSlots = new ArrayList<>();
    private LottieComposition composition;

    public InputSource(String path) {
        this.path = path;
    }

    /** Builds the template from its JSON (each call its own composition, so its slots are its own). */
    public void setJsonData(JSONObject json) throws IOException {
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonStringSync(json.toString(), null);
        if (result.getValue() == null) {
            throw new IOException("can't read album template " + path, result.getException());
        }
        composition = result.getValue();
        imageSlots.clear();
        for (LottieImageAsset asset : composition.getImages().values()) {
            imageSlots.add(new AlbumImageSlot(asset));
        }
        items.clear();
        JSONArray layers = json.optJSONArray("layers");
        for (int i = 0; layers != null && i < layers.length(); i++) {
            JSONObject layer = layers.optJSONObject(i);
            if (layer != null && layer.optInt("ty", -1) == 2) {
                items.add(new AlbumItem(layer.optString("refId"), (float) layer.optDouble("op", 0)));
            }
        }
        items.sort(Comparator.comparingDouble(item -> item.frameLength));
    }

    public LottieComposition getComposition() {
        return composition;
    }

    public float getFrameRate() {
        return composition.getFrameRate();
    }

    public float getDurationMs() {
        return composition.getDuration();
    }

    public long getFrameDurationUs() {
        return (long) (1000000f / composition.getFrameRate());
    }

    public int getWidth() {
        return composition.getBounds().width();
    }

    public int getHeight() {
        return composition.getBounds().height();
    }
}
