/*
 * On every finger release over the custom sticker list, leaves edit mode by unchecking all items
 * and refreshing the adapter. If the fragment set suppressTouch, that one release only clears the
 * flag.
 */
package sticker.shop;

import android.view.MotionEvent;
import android.view.View;

/**
 * 功  能  描  述：列表触摸监听，抬起时退出编辑状态
 */

public class StickerTouchListener implements View.OnTouchListener {
    public final StickerCustomFragment stickerFragment;

    public StickerTouchListener(StickerCustomFragment stickerFragment) {
        this.stickerFragment = stickerFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        int action = event.getAction();
        // Returns true only when the release is used to leave edit mode; every other event passes
        // through.
        if (action == MotionEvent.ACTION_UP) {
            if (stickerFragment.inEditMode && !stickerFragment.suppressTouch) {
                stickerFragment.setAllChecked(false);
                stickerFragment.adapter.setItems(stickerFragment.stickers);
                stickerFragment.inEditMode = false;
                result = true;
            } else if (stickerFragment.suppressTouch) {
                stickerFragment.suppressTouch = false;
            }
        }
        return result;
    }
}
