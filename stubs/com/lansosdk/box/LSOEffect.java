// Stand-in for the video engine's (LanSong SDK) timed effect on a layer: the effect file and the span
// of composition time it shows in. The stand-in draws no effect.
package com.lansosdk.box;

public class LSOEffect {
    private final String path;
    private long startTimeOfComp;
    private long displayDurationUs;

    public LSOEffect(String path, long startTimeOfComp, long displayDurationUs) {
        this.path = path;
        this.startTimeOfComp = startTimeOfComp;
        this.displayDurationUs = displayDurationUs;
    }

    public String getPath() {
        return path;
    }

    public long getStartTimeOfComp() {
        return startTimeOfComp;
    }

    public void setStartTimeOfComp(long timeUs) {
        startTimeOfComp = Math.max(0L, timeUs);
    }

    public long getDisplayDurationUs() {
        return displayDurationUs;
    }

    public void setDisplayDurationUs(long durationUs) {
        displayDurationUs = Math.max(0L, durationUs);
    }

    /** Whether the effect shows at this composition time. */
    public boolean isShownAt(long compTimeUs) {
        return compTimeUs >= startTimeOfComp && compTimeUs < startTimeOfComp + displayDurationUs;
    }
}
