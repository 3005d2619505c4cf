package com.fenvaro.videoeditor.widget.view.timeline;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timeline.ThumbnailSegment;
import videoeditor.trimmer.videoeffects.glitch.R;

/** The editor's timeline: clips laid end to end, a time maps to its clip, thumbnails cover the clips' length. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineSeekBarTest {

    @Test
    public void clipsLaidEndToEnd() {
        Context context = RuntimeEnvironment.getApplication();
        TimeLineSeekBar bar = new TimeLineSeekBar(context);
        // A 5 s clip, then 2 s cut from another (1 s to 3 s).
        bar.setTimeLines(Arrays.asList(
                new ThumbnailSegment("/a.mp4", "video/mp4", 0, 0L, 5_000_000L),
                new ThumbnailSegment("/b.mp4", "video/mp4", 1, 1_000_000L, 3_000_000L)));

        assertEquals(7_000_000L, bar.getTimeLineTotalDuration());
        assertEquals(0, bar.getPositionForTime(3_000_000L));
        // A boundary belongs to the earlier clip.
        assertEquals(0, bar.getPositionForTime(5_000_000L));
        assertEquals(1, bar.getPositionForTime(6_000_000L));

        // 5 s takes a full thumbnail (3.2 s) and 0.5625 of one; 2 s takes 0.625 of one.
        float thumbWidth = context.getResources().getDimension(R.dimen.time_line_thumb_width);
        assertEquals(thumbWidth * 2.1875f, bar.getTimeLineWidth(), 0.01f);
    }
}
