package com.fenvaro.lib.photos.editor.background;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/** A group of the editor's backgrounds (a tab of the background panel) and, when loaded, its backgrounds. */
@Entity(tableName = "BackgroundGroup")
public class BackgroundGroup {
    @PrimaryKey
    @ColumnInfo(name = "_id")
    public int id;
    public String name;
    public String icon;
    /** The group's backgrounds as a loader read them; stored in their own table. */
    @Ignore
    public List<BackgroundItem> items = new ArrayList<>();
}
