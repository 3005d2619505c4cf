/*
 * Walks the first-run flow of `LauncherActivity`. Start stays disabled until consent is given,
 * either by ticking the consent row or by accepting on `PrivacyActivity`, whose result the test
 * feeds back by hand. Start then either opens `MainActivity` at once, or, when the application's
 * app-open ad manager holds a ready ad, shows the ad and opens the home only when the ad's dismiss
 * callback fires. Each path ends with the launcher finishing.
 */
package videoeditor.trimmer.videoeffects.glitch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.util.PreferenceUtils;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import videoeditor.trimmer.videoeffects.glitch.R;

/** The start: the launcher asks for consent (the policy screen answers it), then opens the home. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void consentThroughThePolicyScreenThenStartOpensTheHome() {
        // The package's launch intent must resolve to the launcher, so the test starts from the
        // manifest's entry point.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // Start is off until consent is given.
        assertFalse(launcher.findViewById(R.id.btn_start).isEnabled());

        launcher.findViewById(R.id.tv_privacy_policy).performClick();
        // The policy is opened for a result, and that result decides the consent checkbox.
        ShadowActivity.IntentForResult policy = shadowOf(launcher).getNextStartedActivityForResult();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, policy.intent).setup().get();
        // Opened from the launcher, the policy shows its accept and decline options. The settings
        // list in `MainActivityTest` opens it with `show_options` false.
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.ll_privacy_options).getVisibility());
        privacy.findViewById(R.id.btn_privacy_accept).performClick();
        assertTrue(privacy.isFinishing());
        // Results do not travel between separately built activities, so the privacy screen's code
        // and intent are handed to the launcher explicitly.
        shadowOf(launcher).receiveResult(policy.intent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        assertTrue(((CheckBox) launcher.findViewById(R.id.cb_privacy)).isChecked());

        launcher.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // The default passed is true, so reading false proves Start wrote the flag.
        assertEquals(false, PreferenceUtils.get(launcher, "is_splash_show_again", true));
        Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(home.findViewById(R.id.layout_video_edit).isShown());
    }

    /** Declining on the policy screen leaves the consent unchecked and Start off. */
    @Test
    public void declineLeavesStartOff() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ((CheckBox) launcher.findViewById(R.id.cb_privacy)).setChecked(true);
        launcher.findViewById(R.id.tv_privacy_policy).performClick();
        ShadowActivity.IntentForResult policy = shadowOf(launcher).getNextStartedActivityForResult();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, policy.intent).setup().get();
        privacy.findViewById(R.id.btn_privacy_decline).performClick();
        shadowOf(launcher).receiveResult(policy.intent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        assertFalse(((CheckBox) launcher.findViewById(R.id.cb_privacy)).isChecked());
        assertFalse(launcher.findViewById(R.id.btn_start).isEnabled());
    }

    /** A tap on the consent row beside the checkbox ticks it and turns Start on. */
    @Test
    public void tapOnTheConsentRowTicksTheBox() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.ll_privacy).performClick();
        assertTrue(((CheckBox) launcher.findViewById(R.id.cb_privacy)).isChecked());
        assertTrue(launcher.findViewById(R.id.btn_start).isEnabled());
    }

    /** With an app-open ad ready, Start shows it; once it is dismissed the home opens. */
    @Test
    public void readyAppOpenAdShowsThenTheHomeOpens() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AbstractApplication app = (AbstractApplication) launcher.getApplication();
        // Creates the manager before a stub ad is put in place.
        app.initAppOpenAdManager(app);
        FullScreenContentCallback[] shown = new FullScreenContentCallback[1];
        // The stub captures the content callback and shows nothing, so the test can trigger the
        // dismissal itself.
        app.appOpenAdManager.appOpenAd = new AppOpenAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                shown[0] = callback;
            }

            @Override
            public void show(Activity activity) {
            }
        };
        // Stamps the ad as loaded just now.
        app.appOpenAdManager.loadTime = System.currentTimeMillis();
        ((CheckBox) launcher.findViewById(R.id.cb_privacy)).setChecked(true);
        launcher.findViewById(R.id.btn_start).performClick();
        // While the ad is up, no activity has started yet.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Dismissing the ad through the captured callback is what opens the home.
        shown[0].onAdDismissedFullScreenContent();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
