package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pulse's progress swings between 0 and 1 with the frame times, and a repeated frame moves it once. */
public class VolumePulseFilterTest {

    @Test
    public void progressSwingsBackAndForthOncePerFrame() {
        VolumePulseFilter filter = new VolumePulseFilter();
        filter.onCurrentFrameTime(10L);
        assertEquals(0.05f, filter.getProgress(), 1e-6f);
        filter.onCurrentFrameTime(10L);
        assertEquals(0.05f, filter.getProgress(), 1e-6f);

        boolean turnedBack = false;
        boolean turnedForward = false;
        long time = 10L;
        for (int i = 0; i < 200; i++) {
            time += 29L; // remainders 0..29 by 30: steps of 0 to 0.145
            boolean wasForward = filter.getForward();
            filter.onCurrentFrameTime(time);
            turnedBack |= wasForward && !filter.getForward();
            turnedForward |= !wasForward && filter.getForward();
            assertTrue(filter.getProgress() > -0.15f && filter.getProgress() < 1.15f);
        }
        assertTrue(turnedBack);
        assertTrue(turnedForward);
    }
}
