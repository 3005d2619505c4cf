// Stand-in for the video SDK's key frame of an AE layer: the layer's values at one frame of the composition.
package timeline;

import frames.DecodedFrame;

public class TimeMarker extends DecodedFrame {
    public int frame;
}
