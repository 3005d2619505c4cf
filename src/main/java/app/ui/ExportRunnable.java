package app.ui;

import android.view.View;

import app.evnenix.MediaItemManager;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

/**
 * Opens the soft keyboard on the custom duration dialog's field (the binding's et_time), once the
 * field has the focus.
 */
public final class ExportRunnable implements Runnable {
    public final MediaItemManager binding;

    public ExportRunnable(MediaItemManager binding) {
        this.binding = binding;
    }

    @Override
    public void run() {
        KeyboardUtil.showKeyboard((View) binding.resolver);
    }
}
