package app.action;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Opens the photo picker; the picked uris come back to the fragment (or, with none, the activity)
 * under requestCode as "key-select-uris".
 */
public interface ActivityLauncher {

    void launch(Activity activity, Fragment fragment, int requestCode, int maxCount);
}
