/*
 * Checks that choosing the first option in the settings screen's rotation dialog stores 0 as the
 * screen-flip preference. The settings button adds SettingsFragment, the rotation row opens a
 * dialog taken as Robolectric's latest, and OK writes the choice, which is read back through
 * PrefsManager.
 */
package app.settings;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.RadioButton;

import app.gallery.DeviceMedia;
import app.prefs.PrefsManager;
import com.fenvaro.photos.gallery.ui.GalleryHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The gallery's settings, opened from the gallery home's settings button: the viewer's screen rotation choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void screenRotationChoiceIsStored() throws Exception {
        // The DeviceMedia instance is kept for its app, the context the preferences are read from.
        DeviceMedia media = new DeviceMedia();
        GalleryHomeActivity home = Robolectric.buildActivity(GalleryHomeActivity.class).setup().get();
        DeviceMedia.settle();

        home.findViewById(R.id.btn_setting).performClick();
        DeviceMedia.settle();
        SettingsFragment settings = (SettingsFragment) home.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        settings.getView().findViewById(R.id.setting_screen_flip_layout).performClick();
        // getLatestDialog gives the most recently shown dialog, so the row click must be the last
        // thing to show one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.dialog_setting_radio1)).setChecked(true);
        dialog.findViewById(R.id.dialog_setting_ok).performClick();
        DeviceMedia.settle();

        assertEquals(0, PrefsManager.Companion.getInstance(media.app).getScreenFlip());
    }
}
