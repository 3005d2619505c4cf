/*
 * Callback through which a host is asked to show a fragment and is told when work is ready, has a
 * trim result, or should be retried.
 */
package app.editor.callbacks;

import androidx.fragment.app.Fragment;

import app.media.TrimItem;

public interface FragmentCallback {
    void showFragment(Fragment fragment);
    void onReady();
    void onResult(TrimItem item);
    void onRetry();
}
