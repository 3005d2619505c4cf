/*
 * A sticker item that copies its fields from a TrimItem and converts to and from JSON. Both
 * directions use the keys id, downloadType, fileName, localPath, type and isSvg, so a written
 * sticker can be read back.
 */
package editor.sticker;

import android.util.JsonWriter;

import app.media.TrimItem;

import com.alibaba.fastjson.JSONObject;

import jsonutil.JsonSerializeUtil;

import serialization.JsonSerializable;

import java.io.IOException;

public class EditorSticker extends TrimItem implements JsonSerializable<Void> {

    public EditorSticker(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }

    public EditorSticker(TrimItem item) {
        super(item.id, item.downloadType, item.fileName);
        this.type = item.type;
        // Besides the three constructor values, type, localPath and isSvg are copied, so the
        // sticker keeps the item's file location and format.
        this.localPath = item.localPath;
        this.isSvg = item.isSvg;
    }

    public static EditorSticker fromJson(JSONObject node) {
        // A missing key does not throw: it gives 0 or false for the numeric and boolean fields and
        // null for the strings.
        long id = node.getLongValue("id");
        String downloadType = node.getString("downloadType");
        String fileName = node.getString("fileName");
        String localPath = node.getString("localPath");
        int type = node.getIntValue("type");
        boolean isSvg = node.getBooleanValue("isSvg");

        EditorSticker res = new EditorSticker(id, downloadType, fileName);
        res.localPath = localPath;
        res.type = type;
        res.isSvg = isSvg;
        return res;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // No beginObject or name("id") call appears here, yet the id value follows and endObject
        // closes the object. This helper is therefore relied on to open the object and write the
        // id name.
        JsonSerializeUtil.writeParameter(writer, "EditorSticker","id");
        writer.value(id);
        writer.name("downloadType");
        writer.value(downloadType);
        writer.name("fileName");
        writer.value(fileName);
        writer.name("localPath");
        writer.value(localPath);
        writer.name("type");
        writer.value(type);
        writer.name("isSvg");
        writer.value(isSvg);
        writer.endObject();
    }
}
