/*
 * Watches the window's visible height on each layout pass to find how far the keyboard pushes in,
 * and lifts the bottom panel by that amount through its bottom margin. currentIndex holds the last
 * visible height and cropRatioIndex the applied offset.
 */
package editor;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

public class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final PhotoEditorActivity activity;

    public KeyboardHeightListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.height();
        // The first pass only records the height, since there is nothing yet to compare against.
        if (activity.currentIndex == 0) {
            activity.currentIndex = visibleHeight;
            return;
        }
        if (activity.currentIndex == visibleHeight) return;
        // While the brush fragment is open the change is ignored and currentIndex is not updated,
        // so the next pass measures against the older height.
        if (activity.brushFragment != null) return;
        int height = activity.currentIndex - visibleHeight;
        activity.currentIndex = visibleHeight;
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        Rect rect2 = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect2);
        // Example: with an 1800 px decor view, the keyboard counts as shown only when the visible
        // bottom is under 1200.
        boolean isKeyboardShown = screenHeight * 2 / 3 > rect2.bottom;

        // A shrink without a shown keyboard is treated as no offset.
        if (height > 0 && !isKeyboardShown) {
            height = 0;
        }

        // These models get a fixed bottom margin while the keyboard is shown
        boolean isSpecialModel = "HUAWEI MT7-TL00".equals(Build.MODEL) ||
                "2014501".equals(Build.MODEL) ||
                "Redmi 3S".equals(Build.MODEL) ||
                "G621-TL00".equals(Build.MODEL);
        if (isSpecialModel && isKeyboardShown) {
            height = 50;
        }

        activity.cropRatioIndex = height;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) activity.bottomPanel.getLayoutParams();
        // A negative offset, which comes from a growing visible area, clamps the margin to 0.
        if (activity.cropRatioIndex <= 0) {
            params.bottomMargin = 0;
        } else {
            params.bottomMargin = activity.cropRatioIndex;
        }
        activity.bottomPanel.setLayoutParams(params);

        // Reveals the input panel that TextSubmitListener hid, once a positive offset is applied.
        if (activity.constraintRoot.getVisibility() == View.GONE && activity.cropRatioIndex > 0) {
            activity.constraintRoot.setAlpha(1f);
            activity.constraintRoot.setVisibility(View.VISIBLE);
        }
    }
}
