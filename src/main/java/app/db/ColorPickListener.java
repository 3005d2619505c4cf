package app.db;

import android.view.View;

import app.editor.adapter.ColorAdapter;
import app.editor.background.BackgroundFragment;
import app.editor.text.TextEditorFragment;
import app.editor.ui3.ProviderFactory;
import app.editor.ui3.TextEditorBinding;
import editor2.EditorCallbacks;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

/**
 * The video editor's two small panel listeners: on the text screen the keyboard button shows whether
 * the keyboard is up; on the background screen a picked colour clears blur and goes to the activity
 * for the current clip.
 */
public final class ColorPickListener implements KeyboardUtil.OnKeyboardShowingListener, ColorAdapter.ColorListener {
    private final TextEditorBinding textBinding;
    private final ProviderFactory backgroundBinding;
    private final BackgroundFragment backgroundFragment;

    public ColorPickListener(TextEditorFragment fragment, TextEditorBinding binding) {
        this.textBinding = binding;
        this.backgroundBinding = null;
        this.backgroundFragment = null;
    }

    public ColorPickListener(ProviderFactory binding, BackgroundFragment fragment) {
        this.textBinding = null;
        this.backgroundBinding = binding;
        this.backgroundFragment = fragment;
    }

    @Override
    public void onKeyboardShowing(boolean isShowing) {
        textBinding.getIbKeyboard().setSelected(isShowing);
    }

    @Override
    public void onColorSelected(int color, int position) {
        ((View) backgroundBinding.leftView).setSelected(false);
        if (backgroundFragment.getActivity() instanceof EditorCallbacks) {
            ((EditorCallbacks) backgroundFragment.getActivity()).onPositionChanged(backgroundFragment.getCurrentIndex(), color);
        }
    }
}
