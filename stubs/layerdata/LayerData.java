// Stand-in for the video SDK's AE layer data (not in the tree): one template layer's source, size and timing in the
// composition, and its key frames.
package layerdata;

import java.util.ArrayList;

import media.frame.TextStyle;
import timeline.TimeMarker;

public class LayerData {
    /** The text layer's style; null for a picture or video layer. */
    public final TextStyle textStyle;
    public String refId;
    public String fileName;
    public int width;
    public int height;
    public long compDurationUs;
    public float frameRate;
    public int compWidth;
    public int compHeight;
    public int startFrame;
    public int endFrame;
    public long startTimeUs;
    public long durationUs;
    /** The layer's key frames, one a frame in order; appended under this object's lock. */
    public final ArrayList<TimeMarker> markers = new ArrayList<>();

    public LayerData() {
        this.textStyle = null;
    }

    public LayerData(TextStyle textStyle) {
        this.textStyle = textStyle;
    }
}
