package device;

import android.app.ActivityManager;
import android.content.Context;

/** How strong the device is for image work: 0 low, 1 middle, 2 high (its app memory class and cores). */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static int getLevel(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memory = manager != null ? manager.getMemoryClass() : 0;
        int cores = Runtime.getRuntime().availableProcessors();
        if (memory >= 256 && cores >= 8) return 2;
        if (memory >= 128 && cores >= 4) return 1;
        return 0;
    }
}
