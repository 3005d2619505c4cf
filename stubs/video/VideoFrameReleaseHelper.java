// Stand-in for ExoPlayer's VideoFrameReleaseHelper internals (private there): the frame timing taken from the display's refresh rate.
package video;

import android.view.Display;

public class VideoFrameReleaseHelper {
    /** Duration of one display frame, or C.TIME_UNSET when unknown. */
    public long frameDurationNs;
    /** How early a frame is released before its vsync. */
    public long frameOffsetNs;

    /** Watches the default display. */
    public static final class DisplayHelper {
        private DisplayHelper() {
        }

        /** Gets the default display whenever it changes. */
        public interface Listener {
            void updateRefreshRate(Display display);
        }
    }
}
