package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The vertical scroller of the splicing canvas. Scrolling by touch can be switched off while a
 * cell is dragged or edited; scrolling from code (setScrollY) always works.
 */
public class EditorScrollView extends ScrollView {
    /** Runs the scroll callbacks; the activity drops what is pending when it is destroyed. */
    public Handler scrollHandler = new Handler(Looper.getMainLooper());
    public boolean canScroll = true;
    /** Touch scrolling is held off by the editor; a panel that closes then leaves it off. */
    public boolean scrollLocked;
    public ScrollListener scrollListener;

    /** Set on the scroller by the editor; the scroller holds it while the editor lives. */
    public interface ScrollListener {
    }

    public EditorScrollView(Context context) {
        super(context);
    }

    public EditorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOnScrollChangedListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return canScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canScroll && super.onTouchEvent(event);
    }
}
