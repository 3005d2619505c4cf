/*
 * Produces the finished image by drawing the editor view into a new ARGB_8888 bitmap sized from
 * the view's rect, optionally capped by a pixel budget. requestLayout sets the view's rectangles
 * from the single-image rect or an output size. render drops the previous bitmap and draws a new
 * one, and getFinalBitmap both draws and returns it whenever a view is set. The bitmap is held
 * here and recycled by release.
 */
package editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.widget.Toast;

import app.editor.EditorCallback;
import i8.BitmapProvider;
import com.fenvaro.photos.imageprocs.ImageSaveHelper;
import videoeditor.trimmer.videoeffects.glitch.R;

public class FinalBitmapProvider implements BitmapProvider {

    public final ImageSaveHelper processor;
    /**
     * Assigned from outside; while it is null, requestLayout and getFinalBitmap do no resizing or
     * drawing.
     */
    public CropEditorView editorView;
    public Bitmap finalBitmap = null;
    /**
     * maxWidth times maxHeight is a pixel budget for the output; leaving either one at zero turns
     * the cap off.
     */
    public int maxWidth = 0;
    public int maxHeight = 0;

    public FinalBitmapProvider(ImageSaveHelper processor) {
        this.processor = processor;
    }

    @Override
    public void release() {
        if (finalBitmap != null && !finalBitmap.isRecycled()) {
            finalBitmap.recycle();
        }
    }

    public void onInvalid() {
        Log.d("FinalEditorShow", "onEditorInvalid");
    }

    public void updateBounds(final RectF rect, final RectF baseRect, final boolean animated) {
        if (editorView != null) {
            editorView.updateRects(baseRect, rect, baseRect, animated);
        }
    }

    /** Draws the editor's layers into the final bitmap (getFinalBitmap hands over the newest one). */
    @Override
    public void render() {
        release();
        getFinalBitmap();
    }

    @Override
    public Bitmap getFinalBitmap() {
        if (editorView != null) {
            try {
                int width = (int) editorView.rect.width();
                int height = (int) editorView.rect.height();
                // Shrink the output so it stays within the allowed pixel count
                int i = maxWidth * maxHeight;
                // Example: a 2000x1000 rect with a 1000x1000 budget has 2,000,000 pixels, which is
                // over 1,000,000. Width is the larger side, so it becomes 1,000,000 / 1000 = 1000
                // and the output is 1000x1000.
                if (width * height > i && i != 0) {
                    if (width > height) {
                        width = i / height;
                    } else {
                        height = i / width;
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                editorView.draw(canvas);
                finalBitmap = bitmap;
            } catch (OutOfMemoryError e) {
                // On out-of-memory the previous bitmap is recycled, the field is set to null and a
                // low-memory toast is shown, so the caller gets null.
                Log.e("FinalEditorShow", "getFinalBitmap =" + e.getMessage());
                if (finalBitmap != null && !finalBitmap.isRecycled()) {
                    finalBitmap.recycle();
                    System.gc();
                }
                finalBitmap = null;
                Toast.makeText(editorView.context, editorView.context.getString(videoeditor.trimmer.videoeffects.glitch.R.string.editor_save_memory_low_tip), Toast.LENGTH_SHORT).show();
            }
        }
        // This is null if nothing has been rendered yet, either because there was no editor view
        // or because the latest render failed.
        return finalBitmap;
    }

    @Override
    public void requestLayout() {
        final RectF rect = new RectF();
        int width;
        int height;
        // A single-image editor keeps its own rect size; other modes use the processor's size
        // preset, or 1920x1920 when there is none.
        if (editorView != null && editorView.editorType == EditorCallback.CropMode.Single) {
            width = (int) editorView.rect.width();
            height = (int) editorView.rect.height();
        } else {
            if (processor.sizePreset != null) {
                width = processor.sizePreset.getWidth();
                height = processor.sizePreset.getHeight();
            } else {
                width = 1920;
                height = 1920;
            }
        }
        rect.set(0, 0, width, height);
        // All three rectangles get the same bounds, and updateRects skips the call when they
        // already match.
        if (editorView != null) {
            editorView.updateRects(rect, rect, rect, false);
        }
    }
}
