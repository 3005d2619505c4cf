package app.editor.viewmodel;

import androidx.lifecycle.LiveData;

import com.fenvaro.lib.photos.editor.background.BackgroundGroup;
import com.fenvaro.lib.photos.editor.background.BackgroundItem;

import java.util.List;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.room.Room;

import com.fenvaro.lib.photos.editor.data.EditorDatabase;

import dao.BackgroundDao;

/**
 * Serves the editor's background database (EditorDatabase, one instance for the process) to the
 * editor screen and its background panels.
 */
public class BackgroundViewModel extends AndroidViewModel {
    private static EditorDatabase database;

    public BackgroundViewModel(@NonNull Application application) {
        super(application);
    }

    static synchronized EditorDatabase database(Context context) {
        if (database == null) {
            database = Room.databaseBuilder(context.getApplicationContext(), EditorDatabase.class, "editor-background-db")
                    .build();
        }
        return database;
    }

    public BackgroundDao getBackgroundDao() {
        return database(getApplication()).getBackgroundDao();
    }

    /** The background groups: the tabs of the background panels. */
    public LiveData<List<BackgroundGroup>> getBackgroundData() {
        return getBackgroundDao().getGroups();
    }

    /** The backgrounds of the group named key. */
    public LiveData<List<BackgroundItem>> getEffectsFor(String key) {
        return getBackgroundDao().getItems(key);
    }
}
