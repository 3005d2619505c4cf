package serialization;

import android.util.JsonWriter;

import java.io.IOException;

/** Something that writes itself into the editor's project JSON. */
public interface JsonSerializable<T> {
    void serialize(JsonWriter writer) throws IOException;
}
