package gesture;

import android.graphics.Matrix;

/** The zoom and pan of a gesture layout, as one matrix from content to view coordinates. */
public class TransformState {
    public final Matrix matrix = new Matrix();

    public TransformState() {
    }

    public TransformState(TransformState other) {
        matrix.set(other.matrix);
    }
}
