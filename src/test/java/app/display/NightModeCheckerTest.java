/*
 * Checks under Robolectric's night qualifier that the checker reports night for setting -1 while
 * it holds a context, day for setting 0, and day for -1 once its context reference is cleared.
 */
package app.display;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's manifest and resources load under Robolectric, and the night mode follows the setting. */
@RunWith(RobolectricTestRunner.class)
public class NightModeCheckerTest {

    @Test
    @Config(qualifiers = "night")
    public void followsTheSystemOnlyWhenAsked() {
        Context context = RuntimeEnvironment.getApplication();
        NightModeChecker checker = new NightModeChecker();
        checker.setContextRef(new WeakReference<>(context));
        checker.setMode(-1);
        assertTrue(checker.isNightMode());
        checker.setMode(0);
        assertFalse(checker.isNightMode());
        // With no context held, the test expects -1 to report day even though the configuration is
        // night.
        checker.setContextRef(null);
        checker.setMode(-1);
        assertFalse(checker.isNightMode());
    }
}
