package jsonutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Writes the opening of a named object and leaves its first key pending for the caller's value; writes and reads a filter's mask. */
public final class JsonSerializeUtil {
    private JsonSerializeUtil() {
    }

    public static void writeParameter(JsonWriter writer, String objectName, String firstKey) throws IOException {
        writer.name(objectName);
        writer.beginObject();
        writer.name(firstKey);
    }

    /** Writes bitmap (a filter's mask) under name as a PNG in base64, so that a saved project renders it again; nothing for null. */
    public static void writeBitmap(JsonWriter writer, String name, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        writer.name(name).value(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
    }

    /** The bitmap that writeBitmap wrote under name; null when there is none. */
    public static Bitmap readBitmap(JSONObject node, String name) {
        String data = node.getString(name);
        if (data == null) {
            return null;
        }
        byte[] png = Base64.decode(data, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
