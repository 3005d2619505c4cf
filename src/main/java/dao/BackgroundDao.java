/*
 * Declares the inserts and LiveData queries for background groups and their backgrounds; inserts
 * replace a row that has the same key, and reads come back ordered by _id.
 */
package dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fenvaro.lib.photos.editor.background.BackgroundGroup;
import com.fenvaro.lib.photos.editor.background.BackgroundItem;

import java.util.List;

/** The editor's background groups and backgrounds (EditorDatabase). */
@Dao
public interface BackgroundDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroups(List<BackgroundGroup> groups);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertItems(List<BackgroundItem> items);

    @Query("SELECT * FROM BackgroundGroup ORDER BY _id")
    LiveData<List<BackgroundGroup>> getGroups();

    /**
     * Backgrounds are matched to their group by the group's name, not by its _id.
     */
    @Query("SELECT * FROM Background WHERE groupName = :groupName ORDER BY _id")
    LiveData<List<BackgroundItem>> getItems(String groupName);
}
