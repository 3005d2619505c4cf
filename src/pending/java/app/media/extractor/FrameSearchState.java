/*
 * Per-search state for frame scanning. The sample-rate index is fixed at construction. Three
 * timestamps start at the same sentinel value, and the timeline adjuster starts from offset 0. The
 * byte reader is reused across scans.
 */
package app.media.extractor;

import app.media.container.StreamInput;
import app.media.util.ByteReader;
import app.media.util.MediaUtil;
import app.media.util.TimeOffsetAdjuster;

public final class FrameSearchState {

    public final ByteReader buffer;
    public final int sampleRateIndex;
    public long timeUs;
    public long durationUs;
    public long lastTimeUs;
    public final TimeOffsetAdjuster timeline;
    public boolean scanned, hasXingHeader, released;

    public FrameSearchState(int rateIndex) {
        this.sampleRateIndex = rateIndex;
        this.timeline = new TimeOffsetAdjuster(0L);
        this.timeUs = -9223372036854775807L;
        this.durationUs = -9223372036854775807L;
        this.lastTimeUs = -9223372036854775807L;
        this.buffer = new ByteReader();
    }

    /**
     * Empties the buffer, marks the state as scanned and rewinds the input's peek position. It
     * always returns 0.
     */
    public final int scanFrame(StreamInput input) {
        buffer.reset(MediaUtil.EMPTY_BYTES);
        scanned = true;
        input.resetPeek();
        return 0;
    }
}
