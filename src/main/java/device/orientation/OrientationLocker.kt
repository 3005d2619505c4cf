/*
 * Watches the device angle reported by the orientation sensor and switches the activity's
 * requested orientation when the angle enters one of four bands. The portrait field records
 * whether the last request was portrait or reverse portrait, so each band requests its orientation
 * only once on entry.
 */
package device.orientation

import android.annotation.SuppressLint
import android.app.Activity
import android.view.OrientationEventListener

@SuppressLint("SourceLockedOrientationActivity")
class OrientationLocker(val activity: Activity) {
    var portrait = true
    val orientationListener = object : OrientationEventListener(activity) {
        override fun onOrientationChanged(orientation: Int) {
            // The nested checks pick a band: 70–110 goes to the outer else (reverse landscape, 8),
            // 161–200 to the middle else (full sensor, 10), 251–290 to the inner else (landscape,
            // 0), and 340–360 or 0–19 to the innermost if (portrait, 1); angles in the gaps, and
            // the -1 reported when the device lies flat, request nothing.
            if (70 > orientation || 110 < orientation) {
                if (161 > orientation || 200 < orientation) {
                    if (251 > orientation || 290 < orientation) {
                        if (340 <= orientation && 360 >= orientation || orientation >= 0 && 19 >= orientation) {
                            if (!portrait) {
                                activity.setRequestedOrientation(1)
                                portrait = true
                            }
                        }
                    } else {
                        if (portrait) {
                            activity.setRequestedOrientation(0)
                            portrait = false
                        }
                    }
                } else {
                    if (!portrait) {
                        activity.setRequestedOrientation(10)
                        portrait = true
                    }
                }
            } else {
                if (portrait) {
                    activity.setRequestedOrientation(8)
                    portrait = false
                }
            }
        }
    }
}
