/*
 * Builds a file-backed Room database, stores one group and three background items spread over two
 * groups, and closes it. It then reopens the database at the same path and reads the "colors"
 * items and the group list through LiveData. observe pumps the main looper until a value arrives,
 * because the LiveData results are not ready at the moment of the call.
 */
package com.fenvaro.lib.photos.editor.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.fenvaro.lib.photos.editor.background.BackgroundGroup;
import com.fenvaro.lib.photos.editor.background.BackgroundItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import dao.BackgroundDao;

/** The editor's background database opens on its own schema and gives each group its backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class EditorDatabaseTest {

    /**
     * Sets only id, group, name and a fixed "color" type; all other fields keep their defaults.
     */
    private static BackgroundItem item(int id, String group, String name) {
        BackgroundItem item = new BackgroundItem();
        item.id = id;
        item.groupName = group;
        item.name = name;
        item.type = "color";
        return item;
    }

    @Test
    public void storesGroupsAndServesEachGroupsBackgroundsAfterReopening() throws Exception {
        // A database file, not an in-memory one, is needed so that the second build reopens the
        // data written by the first.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("editor-test.db");
        EditorDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), EditorDatabase.class, file.getPath())
                .allowMainThreadQueries().build();
        BackgroundGroup group = new BackgroundGroup();
        group.id = 1;
        group.name = "colors";
        db.getBackgroundDao().insertGroups(Arrays.asList(group));
        // Item 3 belongs to "paper", so the "colors" query should return two of the three items;
        // the assertions also expect them in insertion order, red and then blue.
        db.getBackgroundDao().insertItems(Arrays.asList(item(1, "colors", "red"), item(2, "colors", "blue"), item(3, "paper", "grain")));
        db.close();

        // Opening again validates the stored schema against the expected one.
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), EditorDatabase.class, file.getPath())
                .allowMainThreadQueries().build();
        BackgroundDao dao = db.getBackgroundDao();
        List<BackgroundItem> colors = observe(dao.getItems("colors"));
        assertEquals(2, colors.size());
        assertEquals("red", colors.get(0).name);
        assertEquals("blue", colors.get(1).name);
        assertEquals("colors", observe(dao.getGroups()).get(0).name);
        db.close();
    }

    /**
     * Registers a forever observer that stores each emitted value, then polls up to 200 times,
     * sleeping 10 ms and draining the main looper each time, for about two seconds at most. It
     * returns null if nothing arrived, and the observer is never removed.
     */
    private static <T> T observe(LiveData<T> live) throws InterruptedException {
        AtomicReference<T> value = new AtomicReference<>();
        live.observeForever(value::set);
        for (int i = 0; i < 200 && value.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }
}
