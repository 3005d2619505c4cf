/*
 * Robolectric test that starts the save settings screen with only a quality extra and checks that,
 * with no format handed in, the screen picks JPEG at index zero of its format list.
 */
package com.fenvaro.lib.photos.editor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The save settings screen shows the settings that its caller hands it. */
@RunWith(RobolectricTestRunner.class)
public class EditorSettingActivityTest {

    @Test
    public void withNoSavedFormatJpegIsShownPicked() {
        // Only the quality extra is passed, so the format has to come from the screen's own
        // default.
        EditorSettingActivity activity = Robolectric.buildActivity(EditorSettingActivity.class,
                new Intent().putExtra("save_image_quality", 100)).setup().get();

        assertEquals("JPEG", activity.format);
        assertEquals(0, activity.formatAdapter.selectedIndex);
    }
}
