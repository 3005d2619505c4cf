/*
 * Reacts to the start, end and cancel of the panel slide-in animation, working on editor activity
 * state reached through the shared SlideInFragmentListener. flagC is true while the animation
 * runs. At the end the code may scroll to a pending splice sticker, hides undo and redo, locks and
 * resets the gesture layout when a brush fragment exists, and turns editing on for brush and
 * dual-exposure panels.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.Animator;
import android.view.View;

import app.editor.EditorCallback;
import app.editor.sticker.StickerItem;
import app.editor.ui2.BrushFragment;
import app.editor.ui2.DualExposureFragment;

public class PanelAnimatorListener implements Animator.AnimatorListener{
    public final SlideInFragmentListener listener;

    public PanelAnimatorListener(SlideInFragmentListener listener){
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listener.activity.flagC = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.activity.flagC = false;
        // The scroll happens only in Splicing mode with a sticker and flagO set; flagO and
        // stickerItem are then cleared, so one sticker scrolls at most once.
        if (listener.activity.editMode == EditorCallback.CropMode.Splicing) {
            StickerItem item = listener.activity.stickerItem;
            if (item != null) {
                if (listener.activity.flagO) {
                    listener.activity.flagO = false;
                    if (item.drawBounds != null) {
                        // ady is the bottom edge plus one more item height; e.g. bottom 900 and
                        // height 300 give 1200, which scrolls only if the editor is shorter than
                        // 1200.
                        float ady = item.drawBounds.bottom + item.drawBounds.height();
                        if (ady > listener.activity.editorView.getEditorHeight()) {
                            listener.activity.scrollView.setScrollY((int) ady);
                        }
                    }
                    listener.activity.stickerItem = null;
                }
            }
        }
        listener.activity.redoButton.setVisibility(View.GONE);
        listener.activity.undoButton.setVisibility(View.GONE);
        if (listener.activity.brushFragment != null) {
            listener.activity.gestureLayout.setCanOperate(false);
            listener.activity.gestureLayout.resetTransform();
        }
        if (listener.fragment instanceof BrushFragment || listener.fragment instanceof DualExposureFragment) {
            listener.activity.editorView.setEditing(true);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        listener.activity.redoButton.setVisibility(View.GONE);
        listener.activity.undoButton.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
