/*
 * Runs the custom sticker tab inside StickerCustomFragmentTest's Host. A picker result with a
 * 300×300 red PNG opens the cut-out screen, found by its "CutoutDialogFragment" tag. Once the
 * photo is decoded and the view is ready, a square lasso is drawn with touch events and OK is
 * pressed. The tab then lists the new sticker right after the add tile, saved in a "stickerCustom"
 * folder. Waiting uses await from StickerShopActivityTest, which polls a condition.
 */
package sticker.shop;

import static com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.cutout.view.CutoutView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.cutout.CutoutFragment;

/** A custom sticker: the picked photo opens the cut-out screen, and its lasso is saved as the tab's newest sticker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomStickerTest {

    @Test
    public void cutsThePickedPhotoIntoANewSticker() throws Exception {
        StickerCustomFragmentTest.Host host = Robolectric.buildActivity(StickerCustomFragmentTest.Host.class).setup().get();
        StickerCustomFragment tab = new StickerCustomFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // A fresh environment has no saved cut-outs, so the add tile is the only item.
        await(() -> tab.adapter.getItemCount() == 1);
        File photo = new File(host.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The add tile's picker hands back the photo, which opens the cut-out screen on it.
        tab.onActivityResult(3, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("key-select-paths", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        // Runs the queued fragment transaction so the cut-out screen can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        CutoutFragment cutout = (CutoutFragment) tab.getChildFragmentManager().findFragmentByTag("CutoutDialogFragment");
        // The photo is decoded before the view is touched. The view is then given the picture's
        // own 300×300 size, and the lasso waits for its ready flag.
        await(() -> cutout.bitmap != null);
        CutoutView view = cutout.cutoutView;
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        await(() -> view.ready);
        // The lasso starts at (50,50), moves to (200,50) and (200,200), and lifts at (50,200),
        // tracing three sides of a 150-pixel square. All events share the down time t.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 200, 0));

        cutout.okButton.performClick();
        // OK saves the cut-out, and the tab grows to two items, with the new sticker at index 1
        // just after the add tile.
        await(() -> tab.adapter.getItemCount() == 2);
        File sticker = new File(tab.adapter.items.get(1).path);
        assertTrue(sticker.isFile());
        assertEquals("stickerCustom", sticker.getParentFile().getName());
        // The sticker holds the lassoed part of the photo, cut out of the rest.
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(sticker.getPath());
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(0, Color.alpha(saved.getPixel(2, 2)));
    }
}
