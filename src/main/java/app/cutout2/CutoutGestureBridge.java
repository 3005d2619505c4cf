/*
 * Passes gesture tracker transforms to a cutout layout. Each callback copies the new matrix into
 * transformMatrix, recomputes inverseMatrix from it, and invalidates the layout so the next draw
 * uses both.
 */
package app.cutout2;

import com.fenvaro.cutout.view.CutoutGestureFrameLayout;

import gesture.GestureTracker;
import gesture.TransformState;

public class CutoutGestureBridge implements GestureTracker.TransformListener {
    public final CutoutGestureFrameLayout layout;

    public CutoutGestureBridge(CutoutGestureFrameLayout layout) {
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
        // Only currentState is read, so a change is handled exactly like a full transform.
        layout.transformMatrix.set(currentState.matrix);
        layout.transformMatrix.invert(layout.inverseMatrix);
        layout.invalidate();
    }
}
