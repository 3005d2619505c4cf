/*
 * Shows a bitmap delivered by the image loader in the held image view. A null bitmap is ignored,
 * so the view keeps its current image; the mode value selects a switch branch, and both branches
 * do the same thing.
 */
package app.launch;

import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;

import imageloader.ImageLoader;

public final class BitmapLoadCallback implements ImageLoader.ImageLoadCallback {

    public final int mode;
    public final AppCompatImageView imageView;

    public BitmapLoadCallback(AppCompatImageView imageView,int mode) {
        this.mode = mode;
        this.imageView = imageView;
    }

    @Override
    public final void setBitmap(String url, Bitmap bitmap) {
        switch (mode){
            case 0:
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
                break;
            default:
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
        }
    }
}
