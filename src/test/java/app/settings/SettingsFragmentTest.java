package app.settings;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatDelegate;

import app.gallery.DeviceMedia;
import app.prefs.PrefsManager;
import com.fenvaro.photos.gallery.ui.GalleryHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The gallery's settings, opened from the gallery home's settings button: the chosen theme is kept. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @After
    public void followTheSystemAgain() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void darkThemeIsStored() throws Exception {
        DeviceMedia media = new DeviceMedia();
        GalleryHomeActivity home = Robolectric.buildActivity(GalleryHomeActivity.class).setup().get();
        DeviceMedia.settle();

        home.findViewById(R.id.btn_setting).performClick();
        DeviceMedia.settle();
        SettingsFragment settings = (SettingsFragment) home.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        settings.getView().findViewById(R.id.setting_theme_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.dialog_setting_radio3)).setChecked(true);
        dialog.findViewById(R.id.dialog_setting_ok).performClick();
        DeviceMedia.settle();

        assertEquals(1, PrefsManager.Companion.getInstance(media.app).getTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
