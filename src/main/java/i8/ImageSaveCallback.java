package i8;

import android.net.Uri;

import com.fenvaro.photos.imageprocs.FinalBitmapSaver;

import java.io.File;

import editing.EditableLayer;

/**
 * Tells the save's layer, on the main thread, where the written file is: its MediaStore uri, or
 * the file itself when the media store took no row; a file that is missing is a failed save.
 */
public class ImageSaveCallback implements Runnable {

    public final FinalBitmapSaver owner;
    public final Uri uri;
    public final File file;

    public ImageSaveCallback(FinalBitmapSaver owner, Uri uri, File file) {
        this.owner = owner;
        this.uri = uri;
        this.file = file;
    }

    @Override
    public void run() {
        EditableLayer layer = owner.request.editableLayer;
        if (layer == null) return;
        if (file != null && file.exists() && file.length() > 0) {
            layer.onImageSaved(uri != null ? uri : Uri.fromFile(file));
        } else {
            layer.onSaveFailed();
        }
    }
}
