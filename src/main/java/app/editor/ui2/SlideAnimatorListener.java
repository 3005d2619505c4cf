/*
 * Animator listener made for a TypeSwitchDialog; the constructor keeps no reference, and the start
 * and end callbacks take no action.
 */
package app.editor.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class SlideAnimatorListener extends AnimatorListenerAdapter {
    public SlideAnimatorListener(TypeSwitchDialog dialog) {

    }

    @Override
    public void onAnimationStart(Animator animator, boolean isReverse) {
    }

    @Override
    public void onAnimationEnd(Animator animator, boolean isReverse) {
    }
}
