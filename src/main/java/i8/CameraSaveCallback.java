package i8;

import android.net.Uri;

import com.fenvaro.photos.imageprocs.FinalBitmapSaver;

import java.io.File;

import editing.EditableLayer;

/**
 * Tells the save's layer, on the main thread, the MediaStore uri that the image was written to
 * (the newer storage, where file only names it), or that the save failed.
 */
public class CameraSaveCallback implements Runnable {

    public final FinalBitmapSaver owner;
    public final Uri uri;
    public final File file;

    public CameraSaveCallback(FinalBitmapSaver owner, Uri uri, File file) {
        this.owner = owner;
        this.uri = uri;
        this.file = file;
    }

    @Override
    public void run() {
        EditableLayer layer = owner.request.editableLayer;
        if (layer == null) return;
        if (uri != null) {
            layer.onImageSaved(uri);
        } else {
            layer.onSaveFailed();
        }
    }
}
