package localization;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The downloaded strings of the current language, by key; StringsHandler fills them.
 */
public final class StringStore {
    public static final Map<String, String> strings = new HashMap<>();

    private static StringStore instance;

    private StringStore() {
    }

    public static synchronized StringStore getInstance(Context context) {
        if (instance == null) {
            instance = new StringStore();
        }
        return instance;
    }
}
