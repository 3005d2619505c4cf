/*
 * Passes the end of an Animator on to a ShapeView: onAnimationEnd calls the view's
 * onAnimationFinished and then its animationListener's onShapeAnimationEnd when that listener is
 * set, while start, cancel and repeat do nothing.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.animation.Animator;

public class ShapeAnimatorListener implements android.animation.Animator.AnimatorListener {
    public final ShapeView shapeView;

    public ShapeAnimatorListener(ShapeView shapeView) {
        this.shapeView = shapeView;
    }


    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The view is told before the callback.
        shapeView.onAnimationFinished();
        if (shapeView.animationListener != null) shapeView.animationListener.onShapeAnimationEnd();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
