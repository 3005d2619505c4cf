/*
 * Applies gesture tracker transforms to an editor layout. Each callback stores the new matrix in
 * transformMatrix, derives inverseMatrix from it, and invalidates the layout to redraw.
 */
package app.editor3;

import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;

import gesture.GestureTracker;
import gesture.TransformState;

public class EditorGestureBridge implements GestureTracker.TransformListener {
    public final EditorGestureFrameLayout layout;

    public EditorGestureBridge(EditorGestureFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void applyTransform(TransformState state) {
        layout.transformMatrix.set(state.matrix);
        layout.transformMatrix.invert(layout.inverseMatrix);
        layout.invalidate();
    }

    @Override
    public void applyTransformChange(TransformState previousState, TransformState currentState) {
        // previousState is ignored; the layout takes only the latest matrix, the same as in
        // applyTransform.
        layout.transformMatrix.set(currentState.matrix);
        layout.transformMatrix.invert(layout.inverseMatrix);
        layout.invalidate();
    }
}
