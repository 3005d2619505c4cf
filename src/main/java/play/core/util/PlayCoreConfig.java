/*
 * Exposes a static map of string-to-integer counter maps, created empty when the class is first
 * loaded.
 */
package play.core.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import format.MessageFormatter;

public class PlayCoreConfig {
    public static final Map<String, Map<String, Integer>> counters;

    static {
        new HashSet<>(Arrays.asList(new String[]{"app_update", "review"}));
        new HashSet<>(Arrays.asList(new String[]{"native", "unity"}));
        counters = new HashMap<>();
        // Builds a text prefix from this process's UID and PID while the class loads.
        String prefix = String.valueOf(MessageFormatter.newBuilder(39, "UID: [", android.os.Process.myUid(), "]  PID: [",
                android.os.Process.myPid()).append("] ").toString());
        if ("PlayCoreVersion".length() != 0) {
            prefix.concat("PlayCoreVersion");
        }
    }
}
