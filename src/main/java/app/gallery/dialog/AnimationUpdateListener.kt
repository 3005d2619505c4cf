/*
 * Applies each frame of a ValueAnimator in one of two modes, chosen by which constructor built the
 * listener. With a fragment, the animated Float shifts the fragment's scroll bar layout sideways,
 * and once it equals the width target the bar is hidden and its offset reset to 0. Otherwise the
 * animated Int becomes the left margin of the stored layout params, which are then reassigned to
 * the image view so that the new margin is applied.
 */
package app.gallery.dialog

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

import kotlin.jvm.internal.Ref

/**
 * 滚动条平移与图片左边距的动画更新
 */
class AnimationUpdateListener : ValueAnimator.AnimatorUpdateListener {
    /**
     * Read through the Ref on every frame, so a change to element after construction moves the
     * stop point; null in margin mode.
     */
    private val width: Ref.FloatRef?
    private val fragment: MediaListFragment<*>?
    private val appCompatImageView: View?
    private val marginLayoutParams: ViewGroup.MarginLayoutParams?

    /**
     * 平移滚动条，到达目标位置后隐藏
     */
    constructor(fragment: MediaListFragment<*>, width: Ref.FloatRef) {
        this.fragment = fragment
        this.width = width
        this.marginLayoutParams = null
        this.appCompatImageView = null
    }


    /**
     * 修改图片的左边距
     */
    constructor(
        marginLayoutParams: ViewGroup.MarginLayoutParams,
        appCompatImageView: View
    ) {
        this.fragment = null
        this.width = null
        this.marginLayoutParams = marginLayoutParams
        this.appCompatImageView = appCompatImageView
    }


    override fun onAnimationUpdate(animation: ValueAnimator) {
        animation.run {
            if (null != fragment) {
                fragment.getScrollBarLayout().run {
                    var confirmr = getAnimatedValue() as Float
                    setTranslationX(confirmr)
                    if (confirmr == this@AnimationUpdateListener.width!!.element) {
                        visibility = View.GONE
                        setTranslationX(0f)
                    }
                }
            } else {
                marginLayoutParams!!.run {
                    var confirmr = getAnimatedValue() as Int
                    leftMargin = confirmr
                    (appCompatImageView as AppCompatImageView).layoutParams = this@run
                }
            }
        }

    }
}
