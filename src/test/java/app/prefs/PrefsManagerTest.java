package app.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screen orientation chosen in the settings or the viewer is the one the viewer reads back. */
@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @Test
    public void screenFlipIsReadWhereItIsWritten() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsManager prefs = new PrefsManager(context);
        assertEquals("follows the system until chosen", -1, prefs.getScreenFlip());
        prefs.setScreenFlip(0);
        assertEquals(0, new PrefsManager(context).getScreenFlip());
    }
}
