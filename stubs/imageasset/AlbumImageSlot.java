// Stand-in for the video SDK's album image slot (not in the tree): one picture place of an album template (a Lottie
// image asset), which takes the user's picture.
package imageasset;

import android.graphics.Bitmap;

import com.airbnb.lottie.LottieImageAsset;

public final class AlbumImageSlot {
    private final LottieImageAsset asset;
    public final int width;
    public final int height;
    /** The picture put in the slot. */
    public Bitmap bitmap;

    public AlbumImageSlot(LottieImageAsset asset) {
        this.asset = asset;
        width = asset.getWidth();
        height = asset.getHeight();
    }

    public String getId() {
        return asset.getId();
    }

    /** The template draws this picture in the slot from now on. */
    public void updateBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        asset.setBitmap(bitmap);
    }
}
