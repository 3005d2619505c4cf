/*
 * Reports whether updates are limited to assets by reading a Boolean flag from a settings map
 * under the object's lock.
 */
package play.core.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateSettings {
    public final Map<String, Object> settings = new HashMap();
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    public final boolean isAssetOnlyUpdates() {
        synchronized (this) {
            // While initialized is false, each call first stores false under the key. A missing or
            // non-Boolean value also reads as false.
            if (!initialized.get()) {
                synchronized (this) {
                    settings.put("assetOnlyUpdates", Boolean.valueOf(false));
                }
            }
            Object value = settings.get("assetOnlyUpdates");
            boolean assetOnly = value instanceof Boolean ? ((Boolean) value).booleanValue() : false;
            return assetOnly;
        }
    }
}
