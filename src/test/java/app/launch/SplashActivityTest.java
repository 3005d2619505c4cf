/*
 * Checks that SplashActivity, on a launch after the first, shows no start button and opens the
 * main activity once its countdown ends. A subclass points the main activity at an empty test
 * activity. The preference is set before the splash is built. The main looper's clock is then
 * advanced past totalDurationMs, and the test checks which activity was started and that the
 * splash is finishing.
 */
package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.PreferenceUtils;
import videoeditor.trimmer.videoeffects.glitch.R;

/** Once consent was given, later launches go to the home after the countdown (the first launch: LauncherActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * An empty activity that only stands as the target the splash opens.
     */
    public static class Home extends Activity {
    }

    /**
     * Overrides getMainActivityClass so the started intent can be compared against Home.
     */
    public static class Splash extends SplashActivity {
        @Override
        public Class<? extends Activity> getMainActivityClass() {
            return Home.class;
        }
    }

    @Test
    public void laterLaunchGoesHomeAfterTheCountdown() {
        // Must be stored before the activity is built, because the splash reads it while it is
        // created.
        PreferenceUtils.put(RuntimeEnvironment.getApplication(), "is_splash_show_again", false);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The start button appears only on the first launch, so it is absent from the layout here.
        assertEquals(null, splash.findViewById(R.id.btn_start));
        assertFalse(splash.isFinishing());

        // Advances the paused main looper by the countdown plus 200 ms, so every callback posted
        // for the countdown has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.totalDurationMs + 200));
        assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
