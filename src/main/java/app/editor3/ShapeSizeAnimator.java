/*
 * Moves and resizes a ShapeView on each animation frame by scaling four fixed deltas by the
 * animator's current value and passing the results to updateShape.
 */
package app.editor3;

import android.animation.ValueAnimator;

import com.fenvaro.lib.photos.editor.widget.ShapeView;

import java.text.DecimalFormat;

public class ShapeSizeAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final ShapeView view;
    public final DecimalFormat format;
    public final float deltaX;
    public final float deltaY;
    public final float deltaWidth;
    public final float deltaHeight;

    public ShapeSizeAnimator(ShapeView view, DecimalFormat format, 
                             float deltaX, float deltaY, float deltaWidth, float deltaHeight) {
        this.view = view;
        this.format = format;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.deltaWidth = deltaWidth;
        this.deltaHeight = deltaHeight;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast unboxes a Float, so the animator must produce float values; an integer animator
        // would throw ClassCastException here.
        float value = (float) animation.getAnimatedValue();
        format.format(value);
        
        // Position is read from the view's shapeX and shapeY on every frame, not from a start
        // snapshot. Example: shapeX 100, deltaX 20 and value 0.5 give 90.
        float newX = view.shapeX - deltaX * value;
        float newY = view.shapeY - deltaY * value;
        // The cast truncates toward zero. Example: shapeWidth 101, deltaWidth 3 and value 0.5 give
        // 99.5, which becomes 99.
        int newWidth = (int)(view.shapeWidth - deltaWidth * value);
        int newHeight = (int)(view.shapeHeight - deltaHeight * value);
        
        view.updateShape(newX, newY, newWidth, newHeight);
    }
}
