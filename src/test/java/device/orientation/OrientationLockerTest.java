/*
 * This test drives the locker by calling its orientation listener directly with device angles
 * instead of reading a sensor. After each angle it checks the orientation that the activity
 * requests. Angles inside a band switch the orientation, and angles between bands leave it as it
 * was.
 */
package device.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player turns with the device only past the bands' edges; tilts in between change nothing. */
@RunWith(RobolectricTestRunner.class)
public class OrientationLockerTest {

    @Test
    public void followsTheDeviceBandByBand() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting from unspecified means any orientation read later must have been set by the
        // locker.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        OrientationLocker locker = new OrientationLocker(activity);

        // A device angle of 270 maps to plain landscape, and getPortrait becomes false.
        locker.getOrientationListener().onOrientationChanged(270);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertFalse(locker.getPortrait());

        // Between two bands nothing moves.
        locker.getOrientationListener().onOrientationChanged(320);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // 10 falls inside the portrait band, so the locker switches and getPortrait becomes true.
        locker.getOrientationListener().onOrientationChanged(10);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(locker.getPortrait());

        // A device angle of 90 maps to reverse landscape, the mirror of what 270 gave.
        locker.getOrientationListener().onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());

        // An unknown angle is ignored.
        locker.getOrientationListener().onOrientationChanged(-1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
    }
}
