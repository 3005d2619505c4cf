/*
 * Shows a drawable through one shared Matrix that pinch, double-tap and drag all change in place,
 * each change pushed to the view with setImageMatrix. On the first global layout that has a
 * drawable, onGlobalLayout centers the image and shrinks it to fit, and that fit becomes minScale,
 * the lower zoom limit; 4 is the upper limit. onTouch gives each event to the double-tap detector
 * first, then to the pinch detector, then pans by the moving center of all fingers. A double tap
 * posts a ZoomAnimator that steps the scale every 16 ms, and keepInBounds pulls the image back
 * into place after each scale step.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Lowest scale for pinch and for the third double tap. It is set once by onGlobalLayout and is
     * never above 1, because images smaller than the view are not enlarged.
     */
    public float minScale = 1;
    /**
     * Stays true until onGlobalLayout has run with a non-null drawable, so the fit is applied only
     * once.
     */
    public boolean needsInitialLayout = true;


    /**
     * Scratch buffer that getScale fills from matrix on each call.
     */
    public final float[] matrixValues = new float[9];
    public ScaleGestureDetector scaleDetector = null;
    public final Matrix matrix = new Matrix();

    /**
     * Recomputed on each drag step: false while the image is narrower (or shorter) than the view
     * on that axis, so that axis is neither moved nor corrected.
     */
    public boolean canMoveVertically = true;
    public boolean canMoveHorizontally = true;

    public GestureDetector gestureDetector;
    /**
     * Position of the first pointer at ACTION_DOWN, compared with the up position to detect a tap.
     */
    public float downX;
    public float downY = 0F;
    /**
     * Average pointer position of the last event that counted; pan deltas are measured from here.
     */
    public float lastCenterX;
    public float lastCenterY;
    /**
     * Pointer count of the previous event; a change resets the pan origin, and ACTION_UP sets it
     * to 0 so the next gesture starts fresh.
     */
    public int lastPointerCount;
    /**
     * False until the center has moved at least the touch slop; cleared again whenever the pointer
     * count changes.
     */
    public boolean dragging;
    /**
     * True while a ZoomAnimator runs; further double taps are swallowed until it ends.
     */
    public boolean animating;

    public OnTapListener listener;


    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // The MATRIX scale type is needed for setImageMatrix to take effect.
        super.setScaleType(ImageView.ScaleType.MATRIX);

        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            public boolean onDoubleTap(final MotionEvent e) {

                if (animating) {
                    return true;
                }

                float x = e.getX();
                float y = e.getY();

                // Double taps cycle the zoom: below 2 goes to 2, from 2 up to below 4 goes to 4,
                // and 4 or more goes back to minScale, so a fitted image goes 1 → 2 → 4 →
                // minScale, each time pivoting on the tap point.
                if (getScale() < 2.0f) {
                    postDelayed(new ZoomAnimator(2.0f, x, y), 16);
                    animating = true;

                } else if (getScale() >= 2.0f && getScale() < 4.0f) {
                    postDelayed(new ZoomAnimator(4.0f, x, y), 16);
                    animating = true;

                } else {
                    postDelayed(new ZoomAnimator(minScale, x, y), 16);
                    animating = true;
                }

                return true;
            }
        });

        this.scaleDetector = new ScaleGestureDetector(context, this);

        this.setOnTouchListener(this);
    }

    /**
     * Get Bitmap Range Boundary
     *
     * @return RectF
     */
    private RectF getMatrixRectF() {
        Matrix matrix = this.matrix;
        RectF rect = new RectF();
        Drawable d = getDrawable();
        // Maps the drawable's intrinsic bounds through matrix into view coordinates; with no
        // drawable the rect stays empty, so its width and height read 0.
        if (null != d) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * Adjust image within boundary
     */
    public final void keepInBounds() {

        // On an axis where the image is at least as large as the view, a gap at an edge is closed
        // by moving that edge to the view edge; on a smaller axis the image is centered instead.
        final RectF rect = getMatrixRectF();

        final int w = getWidth();
        final int h = getHeight();

        float deltaX = 0;
        float deltaY = 0;

        if (rect.width() >= w) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }

            if (rect.right < w) {
                deltaX = w - rect.right;
            }
        }

        if (rect.height() >= h) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }

            if (rect.bottom < h) {
                deltaY = h - rect.bottom;
            }
        }

        // Centers the smaller axis: w = 1000 with left 100 and right 600 (width 500) gives deltaX
        // = 500 - 600 + 250 = 150, moving the image to 250..750.
        if (rect.width() < w) {
            deltaX = w * 0.5F - rect.right + 0.5F * rect.width();
        }

        if (rect.height() < h) {
            deltaY = h * 0.5F - rect.bottom + 0.5F * rect.height();
        }

        // Only changes matrix; callers follow with setImageMatrix.
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Get Image Zoom Size
     *
     * @return float
     */
    public final float getScale() {
        // Reads the x scale only, which matches the y scale because this class only applies equal
        // x and y scale factors and translations.
        matrix.getValues(matrixValues);

        return matrixValues[Matrix.MSCALE_X];
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the removal in onDetachedFromWindow, so the listener is registered only while
        // the view is attached.
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //noinspection deprecation
        this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    /**
     * Center the image in the view and scale it down to fit when it is larger than the view;
     * that fitting scale becomes {@link #minScale}
     */
    @Override
    public void onGlobalLayout() {

        if (needsInitialLayout) {
            Drawable d = getDrawable();
            // Without a drawable the flag stays set and the fit is tried again on the next layout
            // pass.
            if (d == null) {
                return;
            }

            final int viewWidth = getWidth();
            final int viewHeight = getHeight();

            final int imageWidth = d.getIntrinsicWidth();
            final int imageHeight = d.getIntrinsicHeight();
            // The translation first centers the image at its intrinsic size, and the scale is then
            // taken about the view center, so the image stays centered; e.g. view 1080x1920 and
            // image 2160x1080: only the width is too big, so the scale is 0.5, the offset is
            // (-540, 420), and the image ends up 1080x540 and centered.
            final int offsetX = (viewWidth - imageWidth) / 2;
            final int offsetY = (viewHeight - imageHeight) / 2;

            final float widthRatio = 1.0f * viewWidth / imageWidth;
            final float heightRatio = 1.0f * viewHeight / imageHeight;
            float initialScale = 1;
            if (imageWidth > viewWidth && imageHeight <= viewHeight) {
                initialScale = 1.0f * viewWidth / imageWidth;
            }

            if (imageHeight > viewHeight && imageWidth <= viewWidth) {
                initialScale = 1.0f * viewHeight / imageHeight;
            }


            // When both sides are too big, the smaller ratio fits the whole image; an image no
            // larger than the view keeps scale 1.
            if (imageWidth > viewWidth && imageHeight > viewHeight) {
                initialScale = Math.min(widthRatio, heightRatio);
            }
            minScale = initialScale;

            matrix.postTranslate(offsetX, offsetY);
            matrix.postScale(initialScale, initialScale, getWidth() / 2, getHeight() / 2);
            setImageMatrix(matrix);

            needsInitialLayout = false;
        }

    }


    @SuppressLint("NewApi")
    public boolean onScale(final ScaleGestureDetector detector) {

        final float scale = getScale();
        float scaleFactor = detector.getScaleFactor();

        if (getDrawable() == null) {
            return true;
        }

        // Applies only when zooming in below 4 or out above minScale, and limits the factor so the
        // result stays within [minScale, 4]; e.g. scale 3.8 with factor 1.1 would give 4.18, so
        // the factor becomes 4 / 3.8 ≈ 1.053.
        if ((scale < 4.0f && scaleFactor > 1.0f) ||
                (scale > minScale && scaleFactor < 1.0f) ) {
            if (scaleFactor * scale < minScale) {
                scaleFactor = minScale / scale;
            }
            if (scaleFactor * scale > 4.0f) {
                scaleFactor = 4.0f / scale;
            }
            matrix.postScale(scaleFactor, scaleFactor,
                    detector.getFocusX(),
                    detector.getFocusY());
            // Needed after each step because scaling about the focus point can open gaps at the
            // edges.
            keepInBounds();
            setImageMatrix(matrix);
        }

        return true;
    }

    /**
     * Returning true keeps the detector sending onScale for the rest of this gesture.
     */
    public boolean onScaleBegin(final ScaleGestureDetector detector) {
        return true;
    }

    public void onScaleEnd(final ScaleGestureDetector detector) {
        // empty
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An event that the double-tap detector reports as handled, such as the one that triggers
        // onDoubleTap, skips pinch and pan entirely.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        scaleDetector.onTouchEvent(event);

        //Number of finger
        int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;

        // Pan follows the average of all pointers: fingers at (100, 200) and (300, 400) give (200,
        // 300), so during a pinch the image pans only by how far the midpoint moves.
        for (int index = 0; index < pointerCount; index++) {
            x = x + event.getX(index);
            y = y + event.getY(index);
        }
        x = x / pointerCount;
        y = y / pointerCount;


        // When the finger number changes, center point X, and Y are reset
        if (pointerCount != lastPointerCount) {
            // Without this reset, adding or lifting a finger would jump the average and pan the
            // image by that jump; the move must again pass the slop before dragging starts.
            dragging = false;
            lastCenterX = x;
            lastCenterY = y;
        }
        lastPointerCount = pointerCount;


        RectF rectF = getMatrixRectF();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // When the image is larger than the view, the parent is kept from taking over the
                // gesture, so drags reach the image.
                if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:

                if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                // The deltas are taken from the last applied center, which only moves while
                // dragging, so small moves add up until they pass the slop.
                float deltaX = (x - lastCenterX);
                float deltaY = (y - lastCenterY);

                if (!dragging) {
                    dragging = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY))
                            >= ViewConfiguration.get(getContext()).getScaledTouchSlop();
                }

                if (dragging && getDrawable() != null) {

                    canMoveVertically = true;
                    canMoveHorizontally = true;

                    // An axis on which the image is smaller than the view is locked for this step.
                    if (rectF.width() < getWidth()) {
                        deltaX = 0; //disably horizontal
                        canMoveHorizontally = false;
                    }

                    if (rectF.height() < getHeight()) {
                        deltaY = 0; // disable vertical
                        canMoveVertically = false;
                    }

                    matrix.postTranslate(deltaX, deltaY);
                    rectF = getMatrixRectF();

                    int viewWidth = getWidth();
                    int viewHeight = getHeight();

                    // Correction back into the view's bounds
                    deltaX = 0;
                    deltaY = 0;

                    // After the move, any edge pulled inside the view is pushed back to the view
                    // edge, but only on axes that are allowed to move.
                    if (rectF.top > 0
                            && canMoveVertically) {
                        deltaY = -rectF.top;
                    }

                    if (rectF.bottom < viewHeight && canMoveVertically) {
                        deltaY = viewHeight - rectF.bottom;
                    }

                    if (rectF.left > 0 && canMoveHorizontally) {
                        deltaX = -rectF.left;
                    }

                    if (rectF.right < viewWidth && canMoveHorizontally) {
                        deltaX = viewWidth - rectF.right;
                    }


                    matrix.postTranslate(deltaX, deltaY);

                    setImageMatrix(matrix);

                }

                if (dragging) {
                    lastCenterX = x;
                    lastCenterY = y;
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float upX = event.getX();
                float upY = event.getY();
                float dx = Math.abs(upX - downX);
                float dy = Math.abs(upY - downY);
                // Less than 5 px from the down point on both axes counts as a tap; ACTION_CANCEL
                // takes the same path.
                if (dx < 5 && dy < 5) {
                    if (listener != null)
                        listener.onTap();
                }
                // Makes the next event's pointer count differ, so the pan origin is reset at the
                // next touch.
                lastPointerCount = 0;

                break;

        }

        // Always consumes the event, so the view receives the whole gesture.
        return true;
    }


    /**
     * Notified when a touch ends near where it began.
     */
    public interface OnTapListener {

        void onTap();
    }

    /**
     * Set the listener notified of a tap
     *
     * @param listener tap listener
     */
    public void setZoomImageViewListener(OnTapListener listener) {
        this.listener = listener;
    }

    /**
     * Animates a double-tap zoom toward targetScale about the tap point (scaleX, scaleY),
     * multiplying the scale by a fixed step every 16 ms.
     */
    public class ZoomAnimator implements Runnable {

        public float targetScale;
        public float scaleX;
        public float scaleY;
        public float scale;

        public ZoomAnimator(float targetScale, float scaleX, float scaleY) {
            // The direction is chosen once, from the scale at creation: 1.07 per frame to grow,
            // 0.93 to shrink.
            this.targetScale = targetScale;
            this.scaleX = scaleX;
            this.scaleY = scaleY;


            /**
             * zoom in
             * zoom out
             */
            if (getScale() < targetScale) {
                scale = 1.07f;
            } else {
                scale = 0.93f;
            }
        }

        @Override
        public void run() {
            matrix.postScale(scale, scale, scaleX, scaleY);
            keepInBounds();
            setImageMatrix(matrix);
            // Calculate current scaling ratio
            float currentScale = getScale();


            // Return to continue loop
            if ((scale > 1f && currentScale < targetScale) ||
                    (scale < 1f && targetScale < currentScale)) {
                // Keeps stepping until the scale passes the target; e.g. going from 1 to 2 at 1.07
                // per frame takes 11 frames (1.07^11 ≈ 2.105), about 176 ms.
                postDelayed(this, 16);
            } else {
                // end process
                float deltaScale = targetScale / currentScale;
                // The last step overshoots, so this factor brings the scale exactly to
                // targetScale, e.g. 2 / 2.105 ≈ 0.95.
                matrix.postScale(deltaScale, deltaScale, scaleX, scaleY);
                keepInBounds();
                setImageMatrix(matrix);

                // Clearing the flag lets the next double tap start a new animation.
                animating = false;
            }
        }
    }
}
