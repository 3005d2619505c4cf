package com.fenvaro.lib.photos.editor;

/** Told when the drag preview's closing animation has ended. */
public interface PhotoEditorCallback {
    void onShapeAnimationEnd();
}
