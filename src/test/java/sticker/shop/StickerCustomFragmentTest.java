package sticker.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.editor.callbacks.FragmentCallback;
import app.media.StickerCustomItem;
import app.media.TrimItem;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The sticker panel's custom tab: it lists the cut-outs saved in the custom sticker folder after
 * the add tile, a new cut-out joins the list, a tap hands a sticker to the editor, and a long press
 * enters edit mode, where a tap deletes the sticker's file.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerCustomFragmentTest {

    public static class Host extends AppCompatActivity implements FragmentCallback {
        final List<TrimItem> picked = new ArrayList<>();

        @Override
        public void showFragment(Fragment fragment) {
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onResult(TrimItem item) {
            picked.add(item);
        }

        @Override
        public void onRetry() {
        }
    }

    private static File png(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void await(StickerCustomFragment fragment, int count) throws InterruptedException {
        for (int i = 0; i < 200 && fragment.adapter.getItemCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, fragment.adapter.getItemCount());
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void lift(View list) {
        long t = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0);
        shadowOf(list).getOnTouchListener().onTouch(list, up);
    }

    @Test
    public void listsSavedCutoutsAddsNewOnesAndDeletesInEditMode() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        File dir = new File(host.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "stickerCustom");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File first = png(dir, "a.png");
        png(dir, "b.PNG");
        png(dir, "notes.txt");

        StickerCustomFragment fragment = new StickerCustomFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        await(fragment, 3);
        assertEquals(R.mipmap.sticker_add, fragment.stickers.get(0).resId);
        assertEquals(first.getPath(), fragment.stickers.get(1).path);

        // A cut-out saved by the cut-out screen comes right after the add tile.
        File cutout = png(dir, "c.png");
        fragment.onActivityResult(3, android.app.Activity.RESULT_OK,
                new android.content.Intent().putStringArrayListExtra("key-select-paths", new ArrayList<>(java.util.Collections.singletonList(cutout.getPath()))));
        shadowOf(Looper.getMainLooper()).idle();
        app.cutout.CutoutFragment cutoutScreen = (app.cutout.CutoutFragment) fragment.getChildFragmentManager().findFragmentByTag("CutoutDialogFragment");
        cutoutScreen.callback.onCutoutSaved(cutout.getPath());
        assertEquals(4, fragment.adapter.getItemCount());
        assertEquals(cutout.getPath(), fragment.adapter.items.get(1).path);

        // A tap hands the sticker to the editor.
        row(fragment.recyclerView, 2).performClick();
        assertEquals(1, host.picked.size());
        assertSame(fragment.adapter.items.get(2), host.picked.get(0));

        // A long press enters edit mode; the lift that ends it keeps edit mode.
        assertTrue(row(fragment.recyclerView, 2).performLongClick());
        assertTrue(fragment.inEditMode);
        lift(fragment.recyclerView);
        assertTrue(fragment.inEditMode);
        // In edit mode a tap deletes the sticker and its file instead of picking it.
        StickerCustomItem doomed = fragment.adapter.items.get(2);
        row(fragment.recyclerView, 2).performClick();
        assertEquals(1, host.picked.size());
        assertFalse(new File(doomed.path).exists());
        assertEquals(3, fragment.adapter.getItemCount());

        // The next lift leaves edit mode and clears the delete marks.
        lift(fragment.recyclerView);
        assertFalse(fragment.inEditMode);
        for (StickerCustomItem item : fragment.adapter.items) {
            assertFalse(item.checked);
        }
    }
}
