package editing;

import android.net.Uri;

/** A layer that asked for its image to be saved, told where it was written or that it failed. */
public interface EditableLayer {
    void onImageSaved(Uri uri);

    void onSaveFailed();
}
