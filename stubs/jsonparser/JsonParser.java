// Stand-in for the video SDK's JSON reader (not in the tree): reads a whole JSON document into org.json values.
package jsonparser;

import android.util.JsonReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public final class JsonParser {
    private JsonParser() {
    }

    /** The document's top object. */
    public static JSONObject parse(JsonReader reader) throws IOException {
        try {
            Object value = readValue(reader);
            if (!(value instanceof JSONObject)) {
                throw new IOException("json is not an object");
            }
            return (JSONObject) value;
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            reader.close();
        }
    }

    private static Object readValue(JsonReader reader) throws IOException, JSONException {
        switch (reader.peek()) {
            case BEGIN_OBJECT: {
                JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    object.put(name, readValue(reader));
                }
                reader.endObject();
                return object;
            }
            case BEGIN_ARRAY: {
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) {
                    array.put(readValue(reader));
                }
                reader.endArray();
                return array;
            }
            case NUMBER: {
                String number = reader.nextString();
                try {
                    return Long.parseLong(number);
                } catch (NumberFormatException e) {
                    return Double.parseDouble(number);
                }
            }
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return JSONObject.NULL;
            default:
                return reader.nextString();
        }
    }
}
