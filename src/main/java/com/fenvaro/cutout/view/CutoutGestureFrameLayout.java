package com.fenvaro.cutout.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;

import app.cutout2.CutoutGestureBridge;
import gesture.GestureTracker;

/** The zoom and pan frame of the cut-out screen, the same as the editor's, fed by its own bridge. */
public class CutoutGestureFrameLayout extends EditorGestureFrameLayout {
    public CutoutGestureFrameLayout(Context context) {
        this(context, null);
    }

    public CutoutGestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GestureTracker.TransformListener createBridge() {
        return new CutoutGestureBridge(this);
    }
}
