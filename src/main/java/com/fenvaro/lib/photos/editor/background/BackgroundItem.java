package com.fenvaro.lib.photos.editor.background;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One background of the editor: a colour, texture or picture of a group. icon is its thumbnail,
 * highRes the full picture's file name, localPath where a picture of type "photo" is.
 */
@Entity(tableName = "Background")
public class BackgroundItem {
    @PrimaryKey
    @ColumnInfo(name = "_id")
    public int id;
    public String name;
    public String icon;
    public String highRes;
    public String groupName;
    public String type;
    public String localPath;

    public BackgroundItem() {
    }

    /** A background made on the spot, such as a picture picked from the gallery (type "photo"). */
    @Ignore
    public BackgroundItem(int id, String name, String icon, String highRes, String groupName, String type, String localPath) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.highRes = highRes;
        this.groupName = groupName;
        this.type = type;
        this.localPath = localPath;
    }
}
