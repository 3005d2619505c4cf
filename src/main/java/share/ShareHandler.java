package share;

import android.app.Activity;
import android.net.Uri;

/** An action handler of the host app that opens its share box (the app's share targets) at a tab. */
public interface ShareHandler {
    void openShareBoxPosition(Activity activity, Uri uri, int position, int type);
}
