package jsonutil;

import android.util.JsonWriter;

import java.io.IOException;

/** Writes the opening of a named object and leaves its first key pending for the caller's value. */
public final class JsonSerializeUtil {
    private JsonSerializeUtil() {
    }

    public static void writeParameter(JsonWriter writer, String objectName, String firstKey) throws IOException {
        writer.name(objectName);
        writer.beginObject();
        writer.name(firstKey);
    }
}
