/*
 * Exercises SlideShowSettingDialog directly on a bare AppCompatActivity. setUp shows it and keeps
 * its root view, and switchOf finds the switch inside each settings row. The tests act on the
 * inputs and read back both the listener's setting and the default SharedPreferences. The rules
 * checked are that random order clears loop, that image and video cannot both be off, and that the
 * interval input clamps above 100, clears on 0 and disables confirm.
 */
package app.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The viewer's slide-show settings: what confirm saves and hands on, and the switch and interval rules. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowSettingDialogTest {
    private AppCompatActivity activity;
    private SlideShowSettingDialog dialog;
    private View root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialog = new SlideShowSettingDialog(activity);
        // show2 is the showing call here; containImageView is reached after it, and its root view
        // holds every row looked up later.
        dialog.show2();
        root = dialog.containImageView.getRootView();
    }

    private SwitchCompat switchOf(int rowId) {
        // Each row reuses one layout, so the switch has the same id in every row and is found
        // inside the row's own view.
        return root.findViewById(rowId).findViewById(R.id.cgallery_slide_setting_switch);
    }

    @Test
    public void confirmSavesTheChoicesAndHandsThemToTheViewer() {
        // A one-slot array lets the lambda keep the setting it receives.
        SlideShowSetting[] received = new SlideShowSetting[1];
        dialog.setListener(setting -> received[0] = setting);
        ((AppCompatEditText) root.findViewById(R.id.cgallery_slide_show_time_input)).setText("5");
        switchOf(R.id.cgallery_slide_show_loop).setChecked(true);
        // Random order turns loop off again.
        switchOf(R.id.cgallery_slide_show_random_order).setChecked(true);
        root.findViewById(R.id.cgallery_slide_show_confirm).performClick();

        assertEquals(5, received[0].getIntervalTime());
        assertTrue(received[0].isRandomOrder());
        assertFalse(received[0].isLoop());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Each default differs from the expected value (3 against 5, false against true, true
        // against false), so an assertion fails if its key was never written.
        assertEquals(5, prefs.getInt("key-interval-time", 3));
        assertTrue(prefs.getBoolean("key-random-order", false));
        assertFalse(prefs.getBoolean("key_loop", true));
    }

    @Test
    public void oneMediaKindStaysOnAndTheIntervalStaysWithin1To100() {
        switchOf(R.id.cgallery_slide_show_contain_video).setChecked(false);
        // Turning image off after video is already off is expected to be refused, leaving image
        // on.
        switchOf(R.id.cgallery_slide_show_contain_image).setChecked(false);
        assertTrue(switchOf(R.id.cgallery_slide_show_contain_image).isChecked());

        AppCompatEditText time = root.findViewById(R.id.cgallery_slide_show_time_input);
        View ok = root.findViewById(R.id.cgallery_slide_show_confirm);
        time.setText("100");
        // Typing 1000 after 100 is expected to be put back to 100, the upper bound; 0, below the
        // lower bound of 1, is expected to clear the field and disable confirm.
        time.setText("1000");
        assertEquals("100", time.getText().toString());
        time.setText("0");
        assertEquals("", time.getText().toString());
        assertFalse(ok.isEnabled());
    }
}
