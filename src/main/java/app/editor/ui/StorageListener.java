/*
 * Keeps a reference to the storage screen so it can be registered as that screen's path-list
 * listener. It declares no methods of its own.
 */
package app.editor.ui;

import com.fenvaro.lib.photos.editor.activity.StorageActivity;

import app.editor.adapter.PathAdapter;

public class StorageListener implements PathAdapter.PathListener {

    public final StorageActivity activity;

    public StorageListener(StorageActivity activity) {
        this.activity = activity;
    }
}
