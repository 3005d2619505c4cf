package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.util.PreferenceUtils;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import videoeditor.trimmer.videoeffects.glitch.R;

/** The splash asks for consent on the first launch and then goes on to the home; later launches go there after the countdown. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    public static class Home extends Activity {
    }

    public static class Splash extends SplashActivity {
        @Override
        public Class<? extends Activity> getMainActivityClass() {
            return Home.class;
        }
    }

    @Test
    public void firstLaunchAsksForConsentThenGoesHome() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        assertFalse(splash.findViewById(R.id.btn_start).isEnabled());

        splash.findViewById(R.id.tv_privacy_policy).performClick();
        ShadowActivity.IntentForResult privacy = shadow.getNextStartedActivityForResult();
        assertEquals(PrivacyActivity.class.getName(), privacy.intent.getComponent().getClassName());
        shadow.receiveResult(privacy.intent, Activity.RESULT_OK, new Intent().putExtra("accept", true));
        assertTrue(((CheckBox) splash.findViewById(R.id.cb_privacy)).isChecked());
        assertTrue(splash.findViewById(R.id.btn_start).isEnabled());

        splash.findViewById(R.id.btn_start).performClick();
        assertEquals(Home.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(false, PreferenceUtils.get(RuntimeEnvironment.getApplication(), "is_splash_show_again", true));
    }

    @Test
    public void laterLaunchGoesHomeAfterTheCountdown() {
        PreferenceUtils.put(RuntimeEnvironment.getApplication(), "is_splash_show_again", false);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(null, splash.findViewById(R.id.btn_start));
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.totalDurationMs + 200));
        assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
