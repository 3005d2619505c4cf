/*
 * Moves three layouts of a FreeBackgroundFragment together: each frame reads the animator's Float
 * value and applies it as the same vertical translation to the background, top and cover-top
 * layouts.
 */
package app.editor.ui2;

import android.animation.ValueAnimator;

public class TranslationUpdateListener2 implements ValueAnimator.AnimatorUpdateListener {

    public final FreeBackgroundFragment host;

    public TranslationUpdateListener2(FreeBackgroundFragment host) {
        this.host = host;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float mCurTop = (Float) animation.getAnimatedValue();
        host.bgLayout.setTranslationY(mCurTop);
        host.topLayout.setTranslationY(mCurTop);
        host.coverTopLayout.setTranslationY(mCurTop);

    }
}
